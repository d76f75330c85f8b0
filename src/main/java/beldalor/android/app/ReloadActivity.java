/*
 * Lets the user retry session validation: tapping the reload button posts a validation request
 * together with a region-list request. On success it stores the user's permit and region list in
 * App and opens MainActivity; when the result reports failure it opens LoginActivity; in any other
 * case it shows the message as a toast and stays. The running flag is set on each tap and cleared
 * in the callback, and onDestroy stops the invoker only while that flag is set and a request is
 * still running.
 */
package beldalor.android.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import java.util.List;

import beldalor.android.api.ApiCallback;
import beldalor.android.api.ApiInvoker;
import beldalor.android.api.ApiResult;
import beldalor.android.api.DefaultInvoker;
import beldalor.android.api.actions.ApiRegionList;
import beldalor.android.api.actions.ApiValid;
import beldalor.android.model.user.UserAuth;
import beldalor.android.util.Util;

/**
 * 重载页
 */
public class ReloadActivity extends Activity {

    // 接口操作
    private ApiInvoker api = null;

    // 是否需要停止操作
    private boolean running = false;

    /**
     * 初始化
     * @param savedInstanceState 上一次状态
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reload);

        // 绑定重载按钮
        findViewById(R.id.reloadButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before posting, so destroying the page mid-request lets onDestroy stop it.
                running = true;
                reloadData();
            }
        });

        // 创建接口操作
        api = new DefaultInvoker();
    }

    /**
     * 退出页面
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 停止操作
        if (running && api != null && api.isRunning()) {
            api.stop();
        }
    }

    /**
     * 重载数据
     */
    private void reloadData() {
        // The validation request carries the device model, the SDK level and the app version.
        ApiValid.setParams(api, Build.MODEL, Build.VERSION.SDK_INT, Util.VERSION);
        api.post(new ApiCallback() {
            @Override
            public void onCallback(ApiResult result) {
                // 停止操作
                running = false;

                if (result.isSucceed()) {
                    // 设置权限
                    UserAuth auth =  (UserAuth)result.getData(0);
                    // A missing auth object gives a permit of 0.
                    App.getApp().setPermit((auth == null) ? 0 : auth.getPermit());

                    // 设置区域列表
                    App.getApp().setRegions((List)result.getData(1));

                    // 转到首页
                    startActivity(new Intent(ReloadActivity.this, MainActivity.class));
                    finish();
                } else if (result.isFailed()) {
                    // 需要重新登录
                    startActivity(new Intent(ReloadActivity.this, LoginActivity.class));
                    finish();
                } else {
                    Toast.makeText(ReloadActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new ApiValid(), new ApiRegionList());
    }

}
