/*
 * Runs DownloadService for a photo the server does not have, waits until the service stops itself,
 * and checks what it leaves behind. The last request the server received is the photo's path, no
 * "gone.jpg.d" marker file exists, and no broadcast was sent.
 */
package beldalor.android.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import beldalor.android.api.ApiConst;
import beldalor.android.app.App;
import beldalor.android.test.ServerRule;
import beldalor.android.util.FileUtil;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void photoTheServerLacksLeavesNoMarkerAndSendsNothing() {
		Intent intent = new Intent(App.getApp(), DownloadService.class)
				.putExtra(DownloadService.EXTRA_TYPE, DownloadService.TYPE_DOWNLOAD_BACK)
				.putExtra(DownloadService.EXTRA_REGION_ID, 1)
				.putExtra(DownloadService.EXTRA_URL, ApiConst.PHOTO_URL + "gone.jpg")
				.putExtra(DownloadService.EXTRA_SAVEAS, "gone.jpg");
		ServiceController<DownloadService> s = Robolectric.buildService(DownloadService.class, intent).create()
				.startCommand(0, 1);
		// The service downloads off the main thread, so the test waits until it stops itself.
		ServerRule.await(() -> shadowOf(s.get()).isStoppedBySelf());
		// Idling delivers anything posted to the main looper before the broadcast list is checked.
		shadowOf(Looper.getMainLooper()).idle();
		// The photo request carries no action field, so last(action) cannot find it. The newest
		// entry is read by its _path instead.
		assertEquals("/photos/gone.jpg", ServerRule.received().get(ServerRule.received().size() - 1).get("_path"));
		// so the next start asks for it again
		assertFalse(FileUtil.exists("gone.jpg.d"));
		assertTrue(shadowOf(App.getApp()).getBroadcastIntents().isEmpty());
	}
}
