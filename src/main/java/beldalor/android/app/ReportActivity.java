/*
 * Collects free-text feedback and sends it as a single report request. Both the send and reload
 * buttons go to onClick, which calls startLoading; that trims the text, flags the field with an
 * error when it is empty, and otherwise replaces the form with a status layer and posts the
 * report. The callback shows a thanks message on success, or an error message with the reload
 * button, which sends the field's current text again. onStop stops the invoker.
 */
package beldalor.android.app;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import beldalor.android.api.ApiCallback;
import beldalor.android.api.ApiInvoker;
import beldalor.android.api.ApiResult;
import beldalor.android.api.DefaultInvoker;
import beldalor.android.api.actions.ApiReport;
import beldalor.android.ui.DetailActivity;
import beldalor.android.util.Util;

/**
 * 意见反馈界面
 */
public class ReportActivity extends DetailActivity implements View.OnClickListener {

    // 加载容器
    private View viewStatus, viewProgress, viewForm;

    // 加载状态
    private TextView viewMsg;

    // 重新加载与发送按钮
    private Button viewReload, viewSend;

    // 意见反馈内容
    private TextView viewReport;

    // 接口操作
    private ApiInvoker api = new DefaultInvoker();

    /**
     * 初始化
     * @param savedInstanceState 上一次状态
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_report);

        viewStatus = findViewById(R.id.report_status);
        viewProgress = findViewById(R.id.report_progress);
        viewMsg = (TextView)findViewById(R.id.report_msg);
        viewForm = findViewById(R.id.report_form);
        viewReload = (Button)findViewById(R.id.report_reload);
        viewSend = (Button)findViewById(R.id.report_send);
        viewReport = (TextView)findViewById(R.id.report_content);

        // Both buttons share one listener, so send and reload run the same validation and request.
        viewReload.setOnClickListener(this);
        viewSend.setOnClickListener(this);
    }

    /**
     * 注册关联点击事件
     * @param v 点击视图
     */
    @Override
    public void onClick(View v) {
        // The clicked view is not checked, since both buttons do the same thing.
        startLoading();
    }

    /**
     * 显示加载消息
     * @param msg 加载消息
     * @param showProgress 是否显示进度
     * @param showReload 是否显示重新加载
     */
    private void showMsg(String msg, boolean showProgress, boolean showReload) {
        // Every message hides the form and shows the status layer; only the flags decide whether
        // progress and reload are visible.
        viewMsg.setText(msg);
        viewProgress.setVisibility(showProgress? View.VISIBLE : View.GONE);
        viewReload.setVisibility(showReload ? View.VISIBLE : View.GONE);
        viewStatus.setVisibility(View.VISIBLE);
        viewForm.setVisibility(View.GONE);
    }

    /**
     * 停止加载
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopLoading();
    }

    /**
     * 停止加载数据
     */
    private void stopLoading() {
        api.stop();
    }

    /**
     * 开始反馈意见
     */
    private void startLoading() {
        // While a request is in flight, further clicks do nothing.
        if (!api.isRunning()) {
            // Any error from an earlier empty attempt is cleared before checking again.
            viewReport.setError(null);

            // 获取意见内容
            String text = viewReport.getText().toString().trim();
            // The text is trimmed before the check and before sending, so surrounding spaces are
            // never submitted.
            if (Util.isEmpty(text)) {
                viewReport.setError(getResources().getString(R.string.report_tip));
                viewReport.requestFocus();
            } else {
                // While sending, progress is shown and reload hidden, so the request cannot be
                // repeated from this layer.
                showMsg(getResources().getString(R.string.report_loading), true, false);

                // 重置接口操作
                api.clear();

                // 发送意见反馈请求
                ApiReport.setParams(api, ApiReport.TYPE_USER, Util.VERSION, text);
                api.post(new ApiCallback(true, this) {
                    @Override
                    public void onCallback(ApiResult result) {
                        if (result.isSucceed()) {
                            // On success both progress and reload are hidden and the form stays
                            // hidden, so this screen sends no second report.
                            showMsg(getResources().getString(R.string.report_thanks), false, false);
                        } else {
                            // On failure the reload button reads the text field again, which still
                            // holds the trimmed-off original input.
                            showMsg(getResources().getString(R.string.report_error), false, true);
                        }
                    }
                }, new ApiReport());
            }
        }
    }

}
