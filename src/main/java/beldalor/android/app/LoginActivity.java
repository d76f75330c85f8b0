/*
 * Shows the login form and runs login on a button click. Input is checked through
 * ApiLogin.setParams, a device id is made sure of, and then login, region list and, when update
 * checks are on, app version go out in one post on the activity's single DefaultInvoker. On
 * success the callback fills App with the auth fields, regions and update flag, saves authId and
 * userName to the session preferences, opens MainActivity and finishes. On failure it shows the
 * message and keeps the form. onDestroy stops a request still running.
 */
package beldalor.android.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import beldalor.android.api.ApiCallback;
import beldalor.android.api.ApiInvoker;
import beldalor.android.api.ApiResult;
import beldalor.android.api.ApiUtil;
import beldalor.android.api.DefaultInvoker;
import beldalor.android.api.actions.ApiAppVersion;
import beldalor.android.api.actions.ApiLogin;
import beldalor.android.api.actions.ApiRegionList;
import beldalor.android.model.user.UserAuth;
import beldalor.android.util.ConstUtil;
import beldalor.android.util.Util;

/**
 * 登录页
 */
public class LoginActivity extends Activity {

    // 用户名与密码
    private EditText viewUser, viewPass;

    // 状态行与进度
    private TextView viewMsg;
    private View viewProgress;

    // 接口操作
    private ApiInvoker api = null;

    /**
     * 初始化
     * @param savedInstanceState 上一次状态
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        viewUser = (EditText)findViewById(R.id.login_user);
        viewPass = (EditText)findViewById(R.id.login_password);
        viewMsg = (TextView)findViewById(R.id.login_msg);
        viewProgress = findViewById(R.id.login_progress);

        // 绑定登录按钮
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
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
        if (api != null && api.isRunning()) {
            api.stop();
        }
    }

    /**
     * 显示状态
     * @param msg 状态信息
     * @param loading 是否正在登录
     */
    private void showMsg(String msg, boolean loading) {
        viewMsg.setText(msg);
        viewProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * 登录
     */
    private void login() {
        // A click while a request is in flight is ignored, so repeated taps send a single request.
        if (api.isRunning()) {
            return;
        }
        viewUser.setError(null);
        viewPass.setError(null);

        final String user = viewUser.getText().toString().trim();
        String pass = viewPass.getText().toString();

        // 重置接口操作
        api.clear();
        // clear resets the params of the previous attempt before the new ones are set. setParams
        // returns false when a required field is empty. The user field is tested first, so with
        // both fields empty the user field gets the error and the focus.
        if (!ApiLogin.setParams(api, user, pass, Build.MODEL, Build.VERSION.SDK_INT, Util.VERSION)) {
            // 标记空的输入项，不发送请求
            EditText empty = Util.isEmpty(user) ? viewUser : viewPass;
            empty.setError(getString(R.string.error_required));
            empty.requestFocus();
            return;
        }

        // 设备号：未经启动页时取保存的，没有则创建并保存
        final SharedPreferences session = getSharedPreferences(App.PREF_SESSION, Context.MODE_PRIVATE);
        // When App has no device id, the saved "deviceId" is used. If there is none, a new id is
        // created and committed, so later launches reuse the same id.
        if (Util.isEmpty(App.getApp().getClientDeviceId())) {
            String deviceId = session.getString("deviceId", null);
            if (Util.isEmpty(deviceId)) {
                deviceId = ApiUtil.createDeviceId();
                session.edit().putString("deviceId", deviceId).commit();
            }
            App.getApp().setDeviceId(deviceId);
        }

        // 与启动页一样，关闭检查更新时第三个功能点为null
        final boolean checkUpdate = getSharedPreferences(App.PREF_CONFIG, Context.MODE_PRIVATE).getBoolean(ConstUtil.PREF_CHECK_UPDATE, true);

        // The progress shows until the callback replaces the message, on success or failure alike.
        showMsg(getString(R.string.login_loading), true);
        // The actions' results come back by position: auth at 0, regions at 1 and version at 2.
        // Passing null for the version action keeps regions at index 1.
        api.post(new ApiCallback() {
            @Override
            public void onCallback(ApiResult result) {
                if (result.isSucceed()) {
                    // auth may be null. In that case authId and phone are null and permit is 0,
                    // and the session still saves a null authId.
                    UserAuth auth = (UserAuth)result.getData(0);
                    String authId = auth == null ? null : auth.getAuthId();

                    // 设置用户信息
                    App.getApp().setAuthId(authId);
                    App.getApp().setUserName(user);
                    App.getApp().setPermit(auth == null ? 0 : auth.getPermit());
                    App.getApp().setPhone(auth == null ? null : auth.getPhone());
                    App.getApp().setRegions((List)result.getData(1));
                    // With update checks off the && short-circuits, so isNeedUpdate never sees the
                    // empty index 2 and the flag is false.
                    App.getApp().setNeedUpdate(checkUpdate && ApiAppVersion.isNeedUpdate(result.getData(2)));

                    // 保存会话，下次启动时使用
                    session.edit().putString("authId", authId).putString("userName", user).commit();

                    // 转到首页
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    // finish takes the login screen off the back stack, so going back from
                    // MainActivity does not return here.
                    finish();
                } else {
                    // 显示失败信息，保留表单
                    showMsg(result.getMsg(), false);
                }
            }
        }, new ApiLogin(), new ApiRegionList(), checkUpdate ? new ApiAppVersion() : null);
    }

}
