/*
 * Walks CheckUpdateActivity through both outcomes of the version check. Without a session the
 * check fails, the error text appears and the reload button is shown. After ServerRule.signIn the
 * same button repeats the check, which now finds a newer version, hides the progress and shows the
 * title with the second confirm text. Pressing download starts DownloadService with the
 * new-version type and finishes the activity.
 */
package beldalor.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import beldalor.android.app.service.DownloadService;
import beldalor.android.test.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class CheckUpdateActivityTest {
	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void failedCheckOffersReloadThenTheNewerVersionIsOfferedAndDownloaded() {
		// Not signed in: the check fails and offers a reload.
		CheckUpdateActivity a = Robolectric.buildActivity(CheckUpdateActivity.class).setup().get();
		TextView msg = (TextView) a.findViewById(R.id.check_update_msg);
		ServerRule.await(() -> a.getString(R.string.check_update_error).equals(msg.getText().toString()));
		View reload = a.findViewById(R.id.check_update_reload);
		assertEquals(View.VISIBLE, reload.getVisibility());

		// The server's version (171201) is newer than this app's.
		ServerRule.signIn();
		// The same activity instance repeats the check, so the message view read earlier is the
		// one whose text changes.
		reload.performClick();
		ServerRule.await(() -> a.getString(R.string.check_update_confirm2).equals(msg.getText().toString()));
		assertEquals(View.GONE, a.findViewById(R.id.check_update_progress).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.check_update_title).getVisibility());
		a.findViewById(R.id.check_update_download).performClick();
		Intent intent = shadowOf(a).getNextStartedService();
		assertEquals(DownloadService.class.getName(), intent.getComponent().getClassName());
		assertEquals(DownloadService.TYPE_DOWNLOAD_NEW_VERSION, intent.getIntExtra(DownloadService.EXTRA_TYPE, 0));
		// Starting the download service also finishes the activity, so nothing more is shown after
		// the click.
		assertTrue(a.isFinishing());
	}
}
