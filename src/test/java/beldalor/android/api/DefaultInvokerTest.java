/*
 * One test runs a single DefaultInvoker through several requests in turn and calls clear before
 * each new set of params. ServerRule.last returns the fields of the latest request for an action,
 * so each step checks what was sent. The last step posts an empty map through HttpUtil.
 */
package beldalor.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import beldalor.android.api.actions.ApiAlertDetail;
import beldalor.android.api.actions.ApiEnvInfo24;
import beldalor.android.api.actions.ApiNodeDetail;
import beldalor.android.api.actions.ApiNodeList;
import beldalor.android.api.actions.ApiRealtimeNode;
import beldalor.android.api.actions.ApiRegionList;
import beldalor.android.app.App;
import beldalor.android.model.envinfo.EnvInfo;
import beldalor.android.model.region.Node;
import beldalor.android.model.region.Region;
import beldalor.android.test.ServerRule;
import beldalor.android.util.HttpUtil;

/**
 * DefaultInvoker against the stand-in server: results by index, null actions, an unknown session,
 * a failed action's message and a post with no fields.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultInvokerTest {

	@Rule
	public ServerRule server = new ServerRule();

	@Test
	@SuppressWarnings("unchecked")
	public void postsActionsAndParsesTheReplyByIndex() throws Exception {
		// signIn leaves a session in App, which every following request must carry as authId.
		String authId = ServerRule.signIn();
		DefaultInvoker api = new DefaultInvoker();

		// two actions in one request, each result at its index
		ApiNodeList.setParams(api, 1);
		// Both actions travel in one request, joined in order as "regionlist|nodelist".
		ApiResult result = api.get(new ApiRegionList(), new ApiNodeList());
		assertTrue(result.isSucceed());
		List<Region> regions = (List<Region>) result.getData(0);
		assertEquals(2, regions.size());
		assertEquals("东湖蔬菜基地", regions.get(0).getName());
		List<Node> nodes = (List<Node>) result.getData(1);
		assertEquals(5, nodes.size());
		assertEquals("[1]1号大棚东侧", nodes.get(0).getNameFull());
		assertEquals("regionlist|nodelist", ServerRule.last("nodelist").get("action"));
		assertEquals("1", ServerRule.last("nodelist").get("regionId"));
		assertEquals(authId, ServerRule.last("nodelist").get("authId"));

		// a null action is not sent but keeps the indexes of the others
		api.clear();
		ApiNodeDetail.setParams(api, 5);
		// The null action is left out of the action string. Its result slot stays null, while the
		// other two keep indexes 1 and 2.
		result = api.get(null, new ApiRealtimeNode(), new ApiEnvInfo24());
		assertTrue(result.isSucceed());
		assertNull(result.getData(0));
		assertEquals(5, ((EnvInfo) result.getData(1)).getTmid());
		List<EnvInfo> day = (List<EnvInfo>) result.getData(2);
		assertTrue(day.size() > 0);
		assertEquals("realtimenode|envinfo24", ServerRule.last("envinfo24").get("action"));

		// a failed action comes back with the server's message
		api.clear();
		ApiAlertDetail.setParams(api, 999);
		result = api.get(new ApiAlertDetail());
		assertTrue(result.isFailed());
		assertEquals("没有找到该预警", result.getMsg());
		// A failed action leaves its data slot null.
		assertNull(result.getData(0));

		// an unknown session is the expired path
		App.getApp().setAuthId("no-such-session");
		api.clear();
		result = api.get(new ApiRegionList());
		assertTrue(result.isExpired());
		assertEquals("no-such-session", ServerRule.last("regionlist").get("authId"));

		// a post with no fields still reaches the server and brings its reply
		assertTrue(HttpUtil.post(ApiConst.API_URL, new HashMap<String, String>()).contains("缺少功能点"));
	}
}
