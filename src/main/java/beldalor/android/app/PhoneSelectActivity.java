/*
 * Shows a list of user phones with multiple selection and returns the chosen phones to the caller
 * as a single String extra. onCreate wires the views and calls startLoading, which posts one
 * phone-list request through the api invoker. The callback either passes the returned list to
 * renderList or shows an error layer whose reload button calls startLoading again. The accept item
 * in the options menu reads the selection from the list view and finishes only when that selection
 * is not empty. onStop calls stop on the invoker.
 */
package beldalor.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import beldalor.android.api.ApiCallback;
import beldalor.android.api.ApiInvoker;
import beldalor.android.api.ApiResult;
import beldalor.android.api.DefaultInvoker;
import beldalor.android.api.actions.ApiPhoneList;
import beldalor.android.model.user.UserPhone;
import beldalor.android.ui.DetailActivity;
import beldalor.android.ui.PhoneListView;
import beldalor.android.util.Util;

/**
 * 用户选择
 */
public class PhoneSelectActivity extends DetailActivity {

    /**
     * 返回的值名
     */
    public static final String EXTRA_PHONE = "beldalor.android.app.PHONE_SELECT";

    // 状态容器
    private View viewLoading, viewForm, viewProgress;

    // 状态文本
    private TextView viewStatus;

    // 重新加载
    private Button buttonReload;

    // 列表
    private PhoneListView list;

    // 接口操作
    private ApiInvoker api = new DefaultInvoker();

    /**
     * 初始化
     * @param savedInstanceState 上一次状态
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_phone_select);

        viewLoading = findViewById(R.id.phone_select_status);
        viewForm = findViewById(R.id.phone_select_form);
        viewProgress = findViewById(R.id.phone_select_progress);
        viewStatus = (TextView)findViewById(R.id.phone_select_text);
        // The same reload button ID as the other selection screens; its click restarts the
        // request.
        buttonReload = (Button)findViewById(R.id.region_detail_reload);
        list = (PhoneListView)findViewById(R.id.phone_select_list);
        buttonReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoading();
            }
        });

        // Multiple selection is set before loading, so the list is configured by the time
        // renderList fills it.
        list.setMultiple(true);

        startLoading();
    }

    /**
     * 绑定关联到操作栏中相应功能的按钮
     * @param menu 关联菜单
     * @return 是否绑定成功
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The accept_select menu supplies the select_action_accept item handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.accept_select, menu);
        return true;
    }

    /**
     * 选择操作栏中对应功能菜单项
     * @param item 选中的项
     * @return 是否处理
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.select_action_accept) {
            // getSelectedPhones returns a String, which is passed through unchanged as
            // EXTRA_PHONE.
            String phones = list.getSelectedPhones();

            // With nothing selected the tap is still consumed by returning true, but the screen
            // stays open and no result is set.
            if (!Util.isEmpty(phones)) {
                Intent data = new Intent();

                data.putExtra(EXTRA_PHONE, phones);
                setResult(RESULT_OK, data);
                finish();
            }

            return true;
        } else {
            // Every other item is left to DetailActivity.
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * 渲染列表
     * @param phones 列表
     */
    private void renderList(List<UserPhone> phones) {
        // A null list and an empty list both show the no-users placeholder.
        if (phones == null || phones.size() == 0) {
            list.setVisibility(View.GONE);
            findViewById(R.id.phone_select_no_users).setVisibility(View.VISIBLE);
        } else {
            list.updateList(phones);
            findViewById(R.id.phone_select_no_users).setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }

        // In either branch the loading layer is hidden and the form shown.
        viewLoading.setVisibility(View.GONE);
        viewForm.setVisibility(View.VISIBLE);
    }

    /**
     * 显示加载层
     */
    private void showLoading() {
        // Progress is shown again; buttonReload keeps whatever visibility an earlier showError
        // gave it.
        viewStatus.setText(R.string.loading_data);
        viewProgress.setVisibility(View.VISIBLE);
        viewLoading.setVisibility(View.VISIBLE);
        viewForm.setVisibility(View.GONE);
    }

    /**
     * 显示错误层
     * @param msg 错误信息
     * @param showReload 是否显示重新加载
     */
    private void showError(String msg, boolean showReload) {
        viewStatus.setText(msg);
        // The status layer stays visible without progress, so the message replaces the form.
        viewProgress.setVisibility(View.GONE);
        viewLoading.setVisibility(View.VISIBLE);
        viewForm.setVisibility(View.GONE);
        buttonReload.setVisibility(showReload ? View.VISIBLE : View.GONE);
    }

    /**
     * 停止
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopLoading();
    }

    /**
     * 开始加载
     */
    private void startLoading() {
        // While a request is in flight, further taps on reload do nothing.
        if (!api.isRunning()) {
            showLoading();

            // No parameters are set before posting; the request is made with the ApiPhoneList
            // action alone.
            api.post(new ApiCallback(true, this) {
                @Override
                public void onCallback(ApiResult result) {
                    if (result.isSucceed()) {
                        // The first data item is cast unchecked to List<UserPhone>; a null value
                        // reaches renderList's empty case.
                        renderList((List<UserPhone>)result.getData(0));
                    } else {
                        // On failure the server message is shown with the reload button visible.
                        showError(result.getMsg(), true);
                    }
                }
            }, new ApiPhoneList());
        }
    }

    /**
     * 停止加载
     */
    private void stopLoading() {
        api.stop();
    }

}
