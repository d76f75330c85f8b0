/*
 * Shows the logged-in user's name and permission type and handles logout, opening the update-check
 * and feedback screens, and two preference switches stored in the App.PREF_CONFIG shared
 * preferences. Logout posts a logout request carrying the current authId, then clears the session
 * in App, opens LoginActivity and closes the main and settings screens. The alarm switch writes
 * its preference and starts AlarmService; the auto-update switch only writes its preference. Both
 * preferences default to true when never saved.
 */
package beldalor.android.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import beldalor.android.api.ApiInvoker;
import beldalor.android.api.DefaultInvoker;
import beldalor.android.api.actions.ApiLogout;
import beldalor.android.app.service.AlarmService;
import beldalor.android.ui.DetailActivity;
import beldalor.android.util.ConstUtil;

/**
 * 设置页
 */
public class SettingActivity extends DetailActivity {

    /**
     * 初始化
     * @param savedInstanceState 上一次状态
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置内容视图
        setContentView(R.layout.activity_setting);

        // 设置用户信息
        ((TextView)findViewById(R.id.setting_user_name)).setText(App.getApp().getUserName());
        ((TextView)findViewById(R.id.setting_user_type)).setText(ConstUtil.getUserTypeName(App.getApp().getPermit()));

        // 设置版本
        ((TextView)findViewById(R.id.setting_conf_update)).setText("v0.9_m171104");

        // 注册登出按钮
        ((Button)findViewById(R.id.setting_logout)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 通知服务器结束会话（先带上当前authId，请求线程运行时App中的已清除）
                ApiInvoker invoker = new DefaultInvoker();
                invoker.addParam("authId", App.getApp().getAuthId());
                // A fresh invoker is used, and passing a null callback means no response is
                // handled here.
                invoker.post(null, new ApiLogout());

                // 登出系统
                App.getApp().logout();

                // 转到登陆界面
                startActivity(new Intent(SettingActivity.this, LoginActivity.class));

                // 关闭首页
                App.getApp().finishMainActivity();

                // 关闭设置页
                finish();
            }

        });

        // 注册检查更新切换
        LinearLayout viewUpdate = (LinearLayout)findViewById(R.id.setting_update);
        // The rows are clickable but not focusable, so one tap fires the click instead of first
        // taking focus in touch mode.
        viewUpdate.setClickable(true);
        viewUpdate.setFocusable(false);
        viewUpdate.setFocusableInTouchMode(false);
        viewUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUpdate();
            }
        });

        // 注册意见反馈切换
        LinearLayout viewReport = (LinearLayout)findViewById(R.id.setting_report);
        // Same setup as the update row, so one tap opens the feedback screen.
        viewReport.setClickable(true);
        viewReport.setFocusable(false);
        viewReport.setFocusableInTouchMode(false);
        viewReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReport();
            }
        });

        // Both switches read from and write to this one preferences file.
        SharedPreferences prefs = getSharedPreferences(App.PREF_CONFIG, MODE_PRIVATE);

        // 预警提醒，默认为打开
        boolean alarmCheck = prefs.getBoolean(ConstUtil.PREF_ALARM_CHECK, true);
        CheckBox viewAlarm = (CheckBox)findViewById(R.id.setting_conf_alert);
        // The stored state is applied before the listener is attached, so setting it does not call
        // changeAlarm, start the service or show a toast.
        viewAlarm.setChecked(alarmCheck);
        viewAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changeAlarm(isChecked);
            }
        });

        // 自动检查更新，默认为打开
        boolean checkUpdate = prefs.getBoolean(ConstUtil.PREF_CHECK_UPDATE, true);
        CheckBox viewAuto = (CheckBox)findViewById(R.id.setting_conf_update_auto);
        // As with the alarm switch, the state is set before the listener so it does not fire
        // changeAuto.
        viewAuto.setChecked(checkUpdate);
        viewAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changeAuto(isChecked);
            }
        });
    }

    /**
     * 切换预警状态
     * @param checked 是否选中
     */
    private void changeAlarm(boolean checked) {
        SharedPreferences.Editor editor = getSharedPreferences(App.PREF_CONFIG, MODE_PRIVATE).edit();
        editor.putBoolean(ConstUtil.PREF_ALARM_CHECK, checked);
        // commit writes synchronously, so the new value is saved before AlarmService is started.
        editor.commit();

        // The service is started whether the switch was turned on or off.
        startService(new Intent(this, AlarmService.class));

        Toast.makeText(this, checked ? "预警提醒已开启。" : "预警提醒已关闭。", Toast.LENGTH_SHORT).show();
    }

    /**
     * 切换自动检查更新
     * @param checked 是否选中
     */
    private void changeAuto(boolean checked) {
        SharedPreferences.Editor editor = getSharedPreferences(App.PREF_CONFIG, MODE_PRIVATE).edit();
        editor.putBoolean(ConstUtil.PREF_CHECK_UPDATE, checked);
        // Saved synchronously with commit; unlike the alarm switch, no service is started here.
        editor.commit();

        Toast.makeText(this, checked ? "自动检查更新已开启。" : "自动检查更新已关闭。", Toast.LENGTH_SHORT).show();
    }

    /**
     * 检查更新
     */
    private void checkUpdate() {
        startActivity(new Intent(this, CheckUpdateActivity.class));
    }

    /**
     * 发送意见反馈
     */
    private void sendReport() {
        startActivity(new Intent(this, ReportActivity.class));
    }

}
