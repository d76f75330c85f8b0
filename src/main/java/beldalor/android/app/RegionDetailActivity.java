/*
 * Shows one monitoring region, named by the int ID passed in EXTRA_ID, with its properties and its
 * node list, which a house spinner can narrow to one house. onCreate reads the ID and either shows
 * a not-found error for an ID of zero or less or calls startLoading. startLoading always requests
 * the region detail and adds a node-list request only when App has no cached nodes for this
 * region. On success the nodes are cached in App, and renderData fills the fields, appends the
 * region's houses to the spinner and calls renderNodes. renderNodes reads nodes from App on every
 * call, after loading and on each spinner selection, and filters them by the selected house.
 */
package beldalor.android.app;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import beldalor.android.api.ApiCallback;
import beldalor.android.api.ApiInvoker;
import beldalor.android.api.ApiResult;
import beldalor.android.api.DefaultInvoker;
import beldalor.android.api.actions.ApiNodeList;
import beldalor.android.api.actions.ApiRegionDetail;
import beldalor.android.model.region.Node;
import beldalor.android.model.region.RegionDetail;
import beldalor.android.ui.DetailActivity;
import beldalor.android.ui.NodeListView;
import beldalor.android.util.Util;

/**
 * 监测区域详细信息界面
 */
public class RegionDetailActivity extends DetailActivity {

    /**
     * 选择区域项
     */
    public static final String EXTRA_ID = "beldalor.android.app.REGION_DETAIL";

    // 区域ID
    private int id;

    // 容器
    private View viewLoading, viewForm, viewProgress;

    // 文本容器
    private TextView viewStatus;

    // 重新加载
    private Button buttonReload;

    // 监测点房栋选项
    private Spinner viewHouses;

    /**
     * Entry 0 is the show-all text added in onCreate; house names from App are appended after it,
     * so position 0 means no filter.
     */
    private ArrayAdapter<String> adapterHouses;

    // 区域监测节点列表
    private NodeListView viewNodes;

    // 接口操作
    private ApiInvoker api = new DefaultInvoker();

    // 区域信息
    private RegionDetail region;

    /**
     * 初始化
     * @param savedInstanceState 上一次状态
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_region_detail);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing extras bundle or key leaves id at 0, which onCreate treats as not found.
            id = bundle.getInt(EXTRA_ID, 0);
        }

        viewLoading = findViewById(R.id.region_detail_status);
        viewForm = findViewById(R.id.region_detail_form);
        viewProgress = findViewById(R.id.region_detail_progress);
        viewStatus = (TextView)findViewById(R.id.region_detail_text);
        buttonReload = (Button)findViewById(R.id.region_detail_reload);
        viewHouses = (Spinner)findViewById(R.id.region_detail_houses);
        viewNodes = (NodeListView)findViewById(R.id.region_detail_node_list);
        buttonReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoading();
            }
        });

        adapterHouses = new ArrayAdapter<>(this, R.layout.spinner_node_detail_item);
        adapterHouses.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // This first entry is what makes position 0 the unfiltered choice in renderNodes.
        adapterHouses.add(getResources().getString(R.string.text_show_all));

        viewHouses.setAdapter(adapterHouses);
        // Each selection re-renders the node list; a selection that fires before loading ends
        // makes renderNodes read whatever App holds for id at that moment.
        viewHouses.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                renderNodes();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // With no usable ID, no request is made and the error hides the reload button.
        if (id <= 0) {
            showError(getResources().getString(R.string.region_detail_not_found), false);
        } else {
            startLoading();
        }
    }

    /**
     * 绑定区域数据
     */
    private void renderData() {
        // renderData is called only with a non-null region, so these getters run on loaded data.
        getSupportActionBar().setTitle(region.getName());

        ((TextView)findViewById(R.id.region_detail_area)).setText(region.getArea());
        ((TextView)findViewById(R.id.region_detail_bmid)).setText(String.valueOf(region.getBmid()));
        ((TextView)findViewById(R.id.region_detail_plant)).setText(region.getPlantName());
        ((TextView)findViewById(R.id.region_detail_principal)).setText(region.getPrincipal());
        ((TextView)findViewById(R.id.region_detail_experts)).setText(region.getExperts());
        ((TextView)findViewById(R.id.region_detail_desc)).setText(region.getDesc());

        // Houses come from App for this region ID, not from the region detail result.
        List<String> houses = App.getApp().getRegionHouses(id);
        if (houses != null && !houses.isEmpty()) {
            for (String house : houses) {
                adapterHouses.add(house);
            }

            // The new entries are appended after show-all, so positions 1 and up are house names.
            adapterHouses.notifyDataSetChanged();
        }

        // 绑定关联监测节点
        renderNodes();

        viewLoading.setVisibility(View.GONE);
        viewForm.setVisibility(View.VISIBLE);
    }

    /**
     * 绑定监测节点
     */
    private void renderNodes() {
        // Nodes are read from App every time, so the filter always runs on the cached set.
        SparseArray<Node> nodes = App.getApp().getRegionNodes(id);

        if (nodes == null || nodes.size() == 0) {
            viewNodes.setVisibility(View.GONE);
            findViewById(R.id.region_detail_no_nodes).setVisibility(View.VISIBLE);
        } else {
            String house;
            // Position 0 (show all) and -1 (AdapterView.INVALID_POSITION, nothing selected) both
            // mean no filter.
            if (viewHouses.getSelectedItemPosition() <= 0) {
                house = null;
            } else {
                house = (String)viewHouses.getSelectedItem();
            }

            // A house name that Util.isEmpty accepts also falls back to the full list.
            if (!Util.isEmpty(house)) {
                SparseArray<Node> list = new SparseArray<>();

                // Builds a filtered SparseArray keyed by node ID: with node 3 in house A, node 7
                // in house B and A selected, the list holds only key 3.
                for (int i = 0; i < nodes.size(); i++) {
                    Node node = nodes.valueAt(i);
                    // house is known non-null here, so a node with a null house only fails the
                    // comparison.
                    if (house.equals(node.getHouse())) {
                        list.put(node.getId(), node);
                    }
                }

                // When the filter matches nothing, the placeholder is shown and the method returns
                // before the list is updated.
                if (list.size() == 0) {
                    viewNodes.setVisibility(View.GONE);
                    findViewById(R.id.region_detail_no_nodes).setVisibility(View.VISIBLE);

                    return ;
                }

                viewNodes.updateNodes(list);
            } else {
                // With no filter the cached map is handed to the list view directly.
                viewNodes.updateNodes(nodes);
            }

            findViewById(R.id.region_detail_no_nodes).setVisibility(View.GONE);
            viewNodes.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示加载层
     */
    private void showLoading() {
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

            // Captured before posting, so the callback knows whether a node list was requested and
            // whether a second data item exists.
            final boolean hasNodes = App.getApp().hasRegionNodes(id);

            // Parameters are set only through ApiRegionDetail.setParams, even when ApiNodeList is
            // posted in the same call.
            ApiRegionDetail.setParams(api, id);

            api.post(new ApiCallback(true, this) {
                @Override
                public void onCallback(ApiResult result) {
                    if (result.isSucceed()) {
                        // Data items follow the order of the actions passed to post: item 0 is the
                        // region detail and item 1 the node list.
                        region = (RegionDetail)result.getData(0);
                        if (!hasNodes) {
                            // Nodes are cached only when they were requested, so a cached list is
                            // never replaced here.
                            App.getApp().setRegionNodes(id, (List<Node>)result.getData(1));
                        }

                        // A successful response without region data is treated as not found, with
                        // no reload button.
                        if (region == null) {
                            showError(getResources().getString(R.string.region_detail_not_found), false);
                        } else {
                            renderData();
                        }
                    } else {
                        showError(result.getMsg(), true);
                    }
                }
            }, new ApiRegionDetail(), hasNodes ? null : new ApiNodeList());
        }
    }

    /**
     * 停止加载
     */
    private void stopLoading() {
        api.stop();
    }

}
