/*
 * Lets the user pick one monitoring node of the app's current region and returns its ID and full
 * location to the caller as an activity result. onCreate wires the views and calls startLoading,
 * which renders straight from the node cache in App when that region already has nodes, and
 * otherwise posts a node-list request whose success stores the list in App before renderNodes
 * reads it back. The nodes field keeps what renderNodes last read, so onClick can map a tapped
 * item's tag back to a Node. onStop calls stop on the shared invoker.
 */
package beldalor.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import beldalor.android.api.ApiCallback;
import beldalor.android.api.ApiInvoker;
import beldalor.android.api.ApiResult;
import beldalor.android.api.DefaultInvoker;
import beldalor.android.api.actions.ApiNodeList;
import beldalor.android.model.region.Node;
import beldalor.android.ui.DetailActivity;
import beldalor.android.ui.NodeListView;

/**
 * 选择节点界面
 */
public class NodeSelectActivity extends DetailActivity implements View.OnClickListener {

    /**
     * 返回的节点ID
     */
    public static final String EXTRA_ID = "beldalor.android.app.NODE_SELECT_ID";

    /**
     * 返回的节点位置
     */
    public static final String EXTRA_LOCATION = "beldalor.android.app.NODE_SELECT_LOCATION";

    // 状态容器
    private View viewLoading, viewForm, viewProgress;

    // 状态文本
    private TextView viewStatus;

    // 重新加载
    private Button buttonReload;

    // 监测节点列表
    private NodeListView viewNodes;

    // 接口操作
    private ApiInvoker api = new DefaultInvoker();

    // 监测节点
    private SparseArray<Node> nodes;

    /**
     * 初始化
     * @param savedInstanceState 上一次状态
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_node_select);

        viewLoading = findViewById(R.id.node_select_status);
        viewForm = findViewById(R.id.node_select_form);
        viewProgress = findViewById(R.id.node_select_progress);
        viewStatus = (TextView)findViewById(R.id.node_select_text);
        // The reload button is looked up by region_detail_reload, the same ID the other selection
        // screens in this package use.
        buttonReload = (Button)findViewById(R.id.region_detail_reload);
        viewNodes = (NodeListView) findViewById(R.id.node_select_list);
        buttonReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoading();
            }
        });

        // Item clicks come to this activity's onClick, which expects each item view's tag to hold
        // the node ID as an Integer.
        viewNodes.setListItemOnClickListener(this);
        viewNodes.setShowNext(false);

        // Loading starts at once; when App already holds nodes for the current region, no request
        // is made.
        startLoading();
    }

    /**
     * 项目点击
     * @param v 项目视图
     */
    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Items without a tag are ignored; a tagged item must carry an Integer, which is used as
        // the key into nodes.
        if (tag == null) {
            return ;
        }

        int tmid = (Integer)v.getTag();
        if (nodes != null) {
            // SparseArray lookup by node ID: a tag of 12 when nodes holds only keys 3 and 7 yields
            // null, and the click is ignored.
            Node node = nodes.get(tmid);
            if (node != null) {
                // 选择节点返回
                Intent intent = new Intent();
                intent.putExtra(EXTRA_ID, tmid);
                // Callers read an int under EXTRA_ID and a String under EXTRA_LOCATION.
                intent.putExtra(EXTRA_LOCATION, node.getLocationFull(false));
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * 绑定节点
     */
    private void renderNodes() {
        // The current region ID is read again at render time, and the nodes always come from App,
        // so the cached path and the freshly fetched path render the same way.
        nodes = App.getApp().getRegionNodes(App.getApp().getCurrentRegionId());

        // A null map and an empty map both show the no-nodes placeholder instead of the list.
        if (nodes == null || nodes.size() == 0) {
            viewNodes.setVisibility(View.GONE);
            findViewById(R.id.node_select_no_nodes).setVisibility(View.VISIBLE);
        } else {
            viewNodes.updateNodes(nodes);
            findViewById(R.id.node_select_no_nodes).setVisibility(View.GONE);
            viewNodes.setVisibility(View.VISIBLE);
        }

        // In either branch the loading layer is hidden and the form shown.
        viewLoading.setVisibility(View.GONE);
        viewForm.setVisibility(View.VISIBLE);
    }

    /**
     * 显示加载层
     */
    private void showLoading() {
        // buttonReload's visibility is left as it was.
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
        // Only the progress indicator is hidden; the status layer stays up, so the message takes
        // the place of the form.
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

            // Captured as final so the callback stores the result under the region that was
            // current when the request began.
            final int regionId = App.getApp().getCurrentRegionId();

            if (App.getApp().hasRegionNodes(regionId)) {
                renderNodes();
            } else {
                // Request parameters are set on the shared invoker before post is called with the
                // ApiNodeList action.
                ApiNodeList.setParams(api, regionId);

                api.post(new ApiCallback(true, this) {
                    @Override
                    public void onCallback(ApiResult result) {
                        if (result.isSucceed()) {
                            // The first data item is cast unchecked to List<Node> and cached in
                            // App; renderNodes then reads it back through getRegionNodes.
                            App.getApp().setRegionNodes(regionId, (List<Node>)result.getData(0));
                            renderNodes();
                        } else {
                            // On failure the server message is shown with the reload button
                            // visible.
                            showError(result.getMsg(), true);
                        }
                    }
                }, new ApiNodeList());
            }
        }
    }

    /**
     * 停止加载
     */
    private void stopLoading() {
        api.stop();
    }

}
