/*
 * Shows camera video for one region, whose id and name arrive as intent extras. onCreate wires the
 * views and, if the id is positive, requests the camera list through a single ApiInvoker. The
 * callback stores the list, shows the first camera, and invalidates the options menu so that menu
 * can offer full screen, capture and, with more than one camera, switching. Portrait and
 * full-screen landscape modes move the one CameraView between two containers. The requested
 * orientation is the state that onResume and the back key read to decide which mode is active. A
 * pending request is stopped in onStop.
 */
package beldalor.android.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import beldalor.android.api.ApiCallback;
import beldalor.android.api.ApiInvoker;
import beldalor.android.api.ApiResult;
import beldalor.android.api.DefaultInvoker;
import beldalor.android.api.actions.ApiCameraList;
import beldalor.android.model.misc.CameraInfo;
import beldalor.android.ui.CameraPTZWidget;
import beldalor.android.ui.CameraView;
import beldalor.android.ui.DetailActivity;
import beldalor.android.util.ImageUtil;
import beldalor.android.util.Util;

public class CameraActivity extends DetailActivity {
    public static final String EXTRA_ID = "beldalor.android.app.REGION_ID";
    public static final String EXTRA_NAME = "beldalor.android.app.REGION_NAME";

    private int regionId;
    private String regionName;

    /**
     * One invoker is reused for every request, and its isRunning check keeps a second list request
     * from starting while one is in flight.
     */
    private ApiInvoker api = new DefaultInvoker();

    private View viewStatus, viewProgress, viewFullTitle, containerPtz;
    private TextView viewMsg;
    private ScrollView viewForm;
    private Button viewReload;
    private View viewFull;
    private CameraView camera;
    private LinearLayout container, containerFull;
    /**
     * Width and height in pixels: portrait fills the width at 100 high, and landscape fills the
     * height at 100 wide.
     */
    private LinearLayout.LayoutParams lpNormal, lpFull;

    private CameraPTZWidget cameraPtz, cameraPtzFull;

    private List<CameraInfo> cameras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        // Without extras regionId stays 0, and the check below then shows the invalid-id message
        // instead of loading.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.regionId = bundle.getInt(EXTRA_ID, 0);
            this.regionName = bundle.getString(EXTRA_NAME);
        }

        // Init view elements
        viewStatus = findViewById(R.id.camera_status);
        viewProgress = findViewById(R.id.camera_progress);
        viewMsg = (TextView) findViewById(R.id.camera_msg);
        viewForm = (ScrollView) findViewById(R.id.camera_form);
        viewReload = (Button) findViewById(R.id.camera_reload);
        camera = (CameraView) findViewById(R.id.camera_show_view);
        container = (LinearLayout) findViewById(R.id.camera_container);
        containerFull = (LinearLayout) findViewById(R.id.camera_container_full);
        viewFull = findViewById(R.id.camera_full);
        viewFullTitle = findViewById(R.id.camera_full_title);
        containerPtz = findViewById(R.id.camera_control);

        cameraPtz = (CameraPTZWidget) findViewById(R.id.camera_ptz);
        cameraPtzFull = (CameraPTZWidget) findViewById(R.id.camera_ptz_full);

        // 点击加载重试
        viewReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startLoading(true);
            }
        });

        // Toggle the full-screen title bar on click
        containerFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap on the full-screen area flips the title bar between shown and hidden.
                viewFullTitle.setVisibility(viewFullTitle.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }
        });
        findViewById(R.id.camera_title_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchLayout(false);
            }
        });
        findViewById(R.id.camera_title_capture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                captureImage();
            }
        });

        // Init layout params for switching
        lpNormal = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100);
        lpFull = new LinearLayout.LayoutParams(100, LinearLayout.LayoutParams.MATCH_PARENT);

        // An id of zero or less never reaches the API; the message has no progress indicator and
        // no reload button.
        if (regionId <= 0) {
            showMsg(getResources().getString(R.string.camera_detail_id_invalid), false, false);
        } else {
            startLoading(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // No items are added until the list has loaded; the success callback calls
        // supportInvalidateOptionsMenu so this runs again. A single camera gets the menu without a
        // switch action.
        if (cameras != null && !cameras.isEmpty()) {
            getMenuInflater().inflate(cameras.size() > 1 ? R.menu.camera : R.menu.camera_no_switch, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.camera_action_full) {
            switchLayout(true);
            return true;
        } else if (item.getItemId() == R.id.camera_action_capture) {
            captureImage();
            return true;
        } else if (item.getItemId() == R.id.camera_action_switch) {
            switchCamera();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // Switch the camera
    private void switchCamera() {
        if (cameras == null || cameras.isEmpty()) {
            return;
        }

        // The dialog positions match the list indexes, so the click position passes straight to
        // loadCamera.
        String [] items = new String[cameras.size()];
        for (int i = 0; i < cameras.size(); i++) {
            items[i] = cameras.get(i).getName();
        }

        // Camera selection dialog
        new AlertDialog.Builder(CameraActivity.this)
                .setTitle(R.string.camera_show_switch)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int position) {
                        loadCamera(position);
                    }
                }).create().show();
    }

    // Capture image from camera
    private void captureImage() {
        // A null bitmap means there is no current image yet. ImageUtil.save returns the saved
        // path, and an empty result is treated as a failed save.
        Bitmap bm = camera.getCurrentImage();
        if (bm == null) {
            Toast.makeText(this, R.string.camera_no_image, Toast.LENGTH_SHORT).show();
        } else {
            String path = ImageUtil.save(bm, "wsn");
            if (!Util.isEmpty(path)) {
                Toast.makeText(CameraActivity.this,
                        getResources().getString(R.string.camera_image_saved, path),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.camera_save_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Full size mode
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setViews(true);
        }
    }

    /**
     * 切换水平和垂直方向
     */
    private void switchLayout(boolean fullSize) {
        // The orientation request and the view layout are always changed together, so that
        // onResume and onKeyDown can tell the mode from the orientation alone.
        if (fullSize) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setViews(true);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setViews(false);
        }
    }

    // Set full-screen view
    private void setViews(boolean fullSize) {
        if (fullSize) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getSupportActionBar().hide();

            // Both containers are emptied before the camera is added, because a view may have only
            // one parent and adding it while still attached elsewhere throws
            // IllegalStateException.
            containerFull.removeAllViews();
            container.removeAllViews();
            camera.setLandscape(true);

            // Re-attach the camera view
            containerFull.addView(camera, lpFull);
            // hide full title bar
            viewFullTitle.setVisibility(View.GONE);

            viewForm.setVisibility(View.GONE);
            viewFull.setVisibility(View.VISIBLE);
        } else {
            // Clears the fullscreen bit from the window attributes and then removes the no-limits
            // flag before the action bar is shown again.
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getSupportActionBar().show();

            containerFull.removeAllViews();
            container.removeAllViews();
            camera.setLandscape(false);

            // Re-attach the camera view
            container.addView(camera, lpNormal);

            viewFull.setVisibility(View.GONE);
            viewForm.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // Show loading message
    private void showMsg(String msg, boolean showProgress, boolean showReload) {
        // Shows the status panel in place of the form; the success path of startLoading hides the
        // panel and shows the form again.
        viewMsg.setText(msg);

        // 是否显示进度
        viewProgress.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        viewReload.setVisibility(showReload ? View.VISIBLE : View.GONE);

        // 显示状态栏
        viewStatus.setVisibility(View.VISIBLE);
        viewForm.setVisibility(View.GONE);
    }

    // load camera
    private void loadCamera(int idx) {
        // Guards against a missing list and against an index outside it, returning without
        // changing the views.
        if (cameras == null || cameras.isEmpty() || idx < 0 || idx >= cameras.size()) {
            // Invalid index
            return;
        }

        CameraInfo c = cameras.get(idx);

        // Titles
        ((TextView) findViewById(R.id.camera_info_name)).setText(c.getName());
        ((TextView) findViewById(R.id.camera_info_location)).setText(c.getLocationFull(regionName));
        ((TextView) findViewById(R.id.camera_info_name_full)).setText(c.getName());

        camera.loadCamera(c.getId());
        // The PTZ controls are shown and bound to the camera view only when the camera reports
        // canAction; otherwise they are hidden and given null.
        containerPtz.setVisibility(c.canAction() ? View.VISIBLE : View.GONE);
        cameraPtzFull.setVisibility(c.canAction() ? View.VISIBLE : View.GONE);
        cameraPtz.setCamera(c.canAction() ? camera : null);
        cameraPtzFull.setCamera(c.canAction() ? camera : null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any pending list request once the screen is no longer visible. onResume does not
        // start loading again, so a new load only begins on a reload tap.
        stopLoading();
    }

    // Stop loading
    private void stopLoading() {
        api.stop();
    }

    // Start loading camera list
    private void startLoading(boolean showLoading) {
        // Further calls are ignored while a request is running, so repeated reload taps do not
        // stack requests.
        if (api.isRunning()) {
            return;
        }

        if (showLoading) {
            showMsg(getResources().getString(R.string.loading_data), true, false);
        }

        // Clears earlier parameters before setting the region id, and getData(0) in the callback
        // holds the camera list.
        api.clear();
        ApiCameraList.setParams(api, regionId);
        // Post APIs
        api.post(new ApiCallback(true, CameraActivity.this) {
            @Override
            @SuppressWarnings("unchecked")
            public void onCallback(ApiResult result) {
                // Success with an empty list shows a message without the reload button; a failed
                // call shows the reload button so the user can retry.
                if (result.isSucceed()) {
                    // API returns successful
                    cameras = (List<CameraInfo>) result.getData(0);
                    if (cameras == null || cameras.isEmpty()) {
                        // No cameras
                        showMsg(getResources().getString(R.string.camera_no_camera), false, false);
                    } else {
                        // Load default camera
                        loadCamera(0);

                        viewStatus.setVisibility(View.GONE);
                        viewForm.setVisibility(View.VISIBLE);
                        supportInvalidateOptionsMenu();
                    }
                } else {
                    // Show error message
                    showMsg(getResources().getString(R.string.loading_data_error), false, true);
                }
            }
        }, new ApiCameraList());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In landscape the back key returns to portrait instead of leaving the activity; in
        // portrait it falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setViews(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
