/*
 * Asks the server whether a newer app version exists as soon as the screen opens, and shows a
 * spinner while it waits. The answer yields an update prompt with a download button, a no-update
 * message, or an error with a retry button. Starting the download hands the work to
 * DownloadService and closes the screen. Any request still running is stopped in onStop.
 */
package beldalor.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import beldalor.android.api.ApiCallback;
import beldalor.android.api.ApiInvoker;
import beldalor.android.api.ApiResult;
import beldalor.android.api.DefaultInvoker;
import beldalor.android.api.actions.ApiAppVersion;
import beldalor.android.app.service.DownloadService;
import beldalor.android.ui.DetailActivity;

public class CheckUpdateActivity extends DetailActivity {
    /**
     * A single invoker whose isRunning check keeps the reload button from starting overlapping
     * version requests.
     */
    private ApiInvoker api = new DefaultInvoker();

    private View viewProgress, viewTitle;
    private TextView viewMsg;
    private Button viewReload, viewUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_update);

        viewProgress = findViewById(R.id.check_update_progress);
        viewMsg = (TextView) findViewById(R.id.check_update_msg);
        viewReload = (Button) findViewById(R.id.check_update_reload);
        viewUpdate = (Button) findViewById(R.id.check_update_download);
        viewTitle = findViewById(R.id.check_update_title);

        // Reload click
        viewReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startLoading();
            }
        });

        // Download new version
        viewUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startDownloading();
            }
        });

        // The version check starts right away, without waiting for user input.
        startLoading();
    }

    // Start to download
    private void startDownloading() {
        // Hide update view
        viewUpdate.setVisibility(View.GONE);

        // Start download service
        Intent intent = new Intent(this, DownloadService.class);
        // The type extra tells DownloadService to fetch the new version. The activity finishes
        // right after starting the service, so the download carries on after this screen has
        // closed.
        intent.putExtra(DownloadService.EXTRA_TYPE, DownloadService.TYPE_DOWNLOAD_NEW_VERSION);
        startService(intent);

        // Notice and close
        Toast.makeText(this,
                getResources().getString(R.string.check_update_downloading),
                Toast.LENGTH_LONG).show();
        finish();
    }

    private void showMsg(String msg, boolean showProgress, boolean showReload) {
        viewMsg.setText(msg);
        viewProgress.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        viewReload.setVisibility(showReload ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopLoading();
    }

    // Stop loading
    private void stopLoading() {
        api.stop();
    }

    // Start checking the app version
    private void startLoading() {
        // Ignored while a check is already in flight.
        if (api.isRunning()) {
            return;
        }

        showMsg(getResources().getString(R.string.check_update_loading), true, false);

        // Post APIs
        api.post(new ApiCallback(true, this) {
            @Override
            public void onCallback(ApiResult result) {
                // ApiAppVersion.isNeedUpdate decides from the returned data. Only that case
                // reveals the title and the download button, and only a failed call shows the
                // reload button.
                if (result.isSucceed()) {
                    // API returns successful
                    if (ApiAppVersion.isNeedUpdate(result.getData(0))) {
                        // Show update info
                        showMsg(getResources().getString(R.string.check_update_confirm2), false, false);
                        viewTitle.setVisibility(View.VISIBLE);
                        viewUpdate.setVisibility(View.VISIBLE);
                    } else {
                        // No new version
                        showMsg(getResources().getString(R.string.check_update_no_new), false, false);
                    }
                } else {
                    // Show error message
                    showMsg(getResources().getString(R.string.check_update_error), false, true);
                }
            }
        }, new ApiAppVersion());
    }
}
