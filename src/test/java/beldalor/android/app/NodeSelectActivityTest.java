/*
 * Checks the node picker used by the alert form. It signs in, loads the regions the form needs,
 * and taps the form's location selector. It then opens NodeSelectActivity with the captured
 * request intent and picks a row. The picked location comes back as the result, and handing that
 * result to the form must fill its location field. The picker loads region 1's nodes itself.
 */
package beldalor.android.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import beldalor.android.api.DefaultInvoker;
import beldalor.android.api.actions.ApiRegionList;
import beldalor.android.test.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class NodeSelectActivityTest {
	@Rule
	public ServerRule server = new ServerRule();

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Test
	public void pickedNodeFillsTheAlertsLocation() {
		ServerRule.signIn();
		// The form and the picker read the region list from App, so it is loaded first.
		App.getApp().setRegions((List) new DefaultInvoker().get(new ApiRegionList()).getData(0));
		AlertEditActivity form = Robolectric.buildActivity(AlertEditActivity.class).setup().get();
		form.findViewById(R.id.alert_edit_location_select).performClick();
		// The request is kept both to open the picker and to hand the result back to the form.
		ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();

		NodeSelectActivity a = Robolectric.buildActivity(NodeSelectActivity.class, request.intent).setup().get();
		ServerRule.await(() -> a.findViewById(R.id.node_select_form).getVisibility() == View.VISIBLE);
		assertEquals("1", ServerRule.last("nodelist").get("regionId"));
		ViewGroup nodes = (ViewGroup) a.findViewById(R.id.node_select_list);
		// rows with a line between each two; the second row is node 2
		assertEquals(9, nodes.getChildCount());
		nodes.getChildAt(2).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent result = shadowOf(a).getResultIntent();
		assertEquals("1号大棚西侧", result.getStringExtra(NodeSelectActivity.EXTRA_LOCATION));

		// Delivers the picker's result as the system would, for the request the form made.
		shadowOf(form).receiveResult(request.intent, Activity.RESULT_OK, result);
		assertEquals("1号大棚西侧", ((TextView) form.findViewById(R.id.alert_edit_location)).getText().toString());
	}
}
