/*
 * Tests the main screen on a session set up the way StartupActivity sets one up: signed in, with
 * regions and the update flag loaded. The helpers work together: start builds the screen, draw
 * advances the main looper's clock in 50 ms steps and paints frames, and showsPhoto reads a
 * painted pixel to tell a server photo from the default background. started and runService find
 * the DownloadService intents the app queued and run them to the end. This lets the tests control
 * when each download finishes, including one that arrives after its region is no longer current.
 */
package beldalor.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import beldalor.android.api.ApiConst;
import beldalor.android.api.ApiResult;
import beldalor.android.api.DefaultInvoker;
import beldalor.android.api.actions.ApiAppVersion;
import beldalor.android.api.actions.ApiRegionList;
import beldalor.android.app.fragment.AlertFragment;
import beldalor.android.app.fragment.DeviceFragment;
import beldalor.android.app.fragment.QueryFragment;
import beldalor.android.app.fragment.RealtimeFragment;
import beldalor.android.app.service.DownloadService;
import beldalor.android.model.region.Region;
import beldalor.android.test.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Signs in and loads the regions and the app version as StartupActivity does, then starts
	 * the main screen.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static ActivityController<MainActivity> start() {
		// Sets up the state that MainActivity expects to find already loaded when it opens.
		ServerRule.signIn();
		ApiResult result = new DefaultInvoker().get(new ApiRegionList(), new ApiAppVersion());
		// getData indexes follow the order the actions were passed to get: 0 is the region list
		// and 1 is the app version.
		App.getApp().setRegions((List) result.getData(0));
		App.getApp().setNeedUpdate(ApiAppVersion.isNeedUpdate(result.getData(1)));
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/**
	 * Draws the view as a frame would and returns it; some frames in a row let the drawer slide.
	 */
	private static Bitmap draw(View view, int frames) {
		// The view must already be laid out, because a zero width or height makes createBitmap
		// throw.
		Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < frames; i++) {
			// Each frame moves the clock 50 ms, so 20 frames give one second of animation, which
			// is enough for the drawer to slide all the way.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			view.draw(new Canvas(b));
		}
		return b;
	}

	/**
	 * Whether the background shows a photo from the server: its photos have a sky at the top.
	 */
	private static boolean showsPhoto(MainActivity a) {
		// Samples near the top of the background, where the server's photos show their sky.
		int c = draw(a.findViewById(R.id.main_background), 1).getPixel(100, 10);
		// Adds up the distance of each RGB channel from a sky colour. An exact match gives 0, and
		// a pixel off by 10 in each channel gives 30, which still passes the limit of 40.
		return Math.abs(Color.red(c) - 0x9C) + Math.abs(Color.green(c) - 0xCB) + Math.abs(Color.blue(c) - 0xE8) < 40;
	}

	/**
	 * The index-th service the app started (from the end when negative).
	 */
	private static Intent started(int index) {
		List<Intent> started = shadowOf(App.getApp()).getAllStartedServices();
		// A negative index counts from the end. With three started services, -1 gives index 2.
		return started.get(index < 0 ? started.size() + index : index);
	}

	/**
	 * Runs a started DownloadService as the system would, until it has handled its intent and the
	 * main looper has delivered what it sent.
	 */
	static Intent runService(Intent intent) {
		// startCommand(0, 1) passes no flags and start id 1, as a first start from the system
		// would.
		ServiceController<DownloadService> s = Robolectric.buildService(DownloadService.class, intent).create()
				.startCommand(0, 1);
		// The service stops itself only after it has handled its intent, so this marks that the
		// download is done.
		ServerRule.await(() -> shadowOf(s.get()).isStoppedBySelf());
		// Idling the main looper delivers what the service posted back, before the test looks at
		// the screen.
		shadowOf(Looper.getMainLooper()).idle();
		return intent;
	}

	private static String title(MainActivity a) {
		// valueOf turns a missing title into "null", so a comparison fails instead of throwing.
		return String.valueOf(a.getSupportActionBar().getTitle());
	}

	@Test
	public void drawerSwitchesRegionAndTheNextStartOpensIt() {
		ActivityController<MainActivity> c = start();
		MainActivity a = c.get();
		ListView list = (ListView) a.findViewById(R.id.main_navigation_drawer);
		// the area as a header, then its regions
		assertEquals(3, list.getCount());
		assertEquals("江夏区", ((TextView) list.getChildAt(0)).getText().toString());
		// The header row is disabled, so it cannot be chosen as a region.
		assertFalse(list.getAdapter().isEnabled(0));
		assertEquals("北山茶园", ((TextView) list.getChildAt(2)).getText().toString());
		assertEquals("东湖蔬菜基地", title(a));

		// The home icon opens the drawer; a tap on a region selects it and closes the drawer.
		shadowOf(a).clickMenuItem(android.R.id.home);
		// Lets the drawer finish opening before its state is checked.
		draw(a.getWindow().getDecorView(), 20);
		assertTrue(a.isDrawerOpen());
		list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
		draw(a.getWindow().getDecorView(), 20);
		assertFalse(a.isDrawerOpen());
		assertEquals("北山茶园", title(a));
		// the realtime tab loads the new region, and its photo is fetched
		ServerRule.await(() -> "2".equals(ServerRule.last("nodelist").get("regionId")));
		// The newest service is region 2's photo download.
		assertEquals(ApiConst.PHOTO_URL + "region_2.png", started(-1).getStringExtra(DownloadService.EXTRA_URL));

		// The photo of the region left, arriving late, is not shown.
		assertEquals(1, runService(started(0)).getIntExtra(DownloadService.EXTRA_REGION_ID, 0));
		// Region 1's photo is not drawn, because region 2 is now current.
		assertFalse(showsPhoto(a));

		// Saved on stop: the next start (a new process holds no region) opens region 2.
		c.pause().stop().destroy();
		// Clearing the current region stands for a new process, so the title can only come from
		// what was saved on stop.
		App.getApp().setCurrentRegion((Region) null);
		assertEquals("北山茶园", title(Robolectric.buildActivity(MainActivity.class).setup().get()));
	}

	@Test
	public void tabsShowTheirScreensAndMoreOpensSettingsKeepingTheTab() {
		MainActivity a = start().get();
		assertTrue(a.getMainFragment() instanceof RealtimeFragment);
		int[] ids = { R.id.main_nav_bar_query, R.id.main_nav_bar_device, R.id.main_nav_bar_alert };
		Class<?>[] tabs = { QueryFragment.class, DeviceFragment.class, AlertFragment.class };
		String[] titles = { "查询", "设备", "预警" };
		for (int i = 0; i < ids.length; i++) {
			a.findViewById(ids[i]).performClick();
			// Idling commits the fragment change before the checks.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(tabs[i].isInstance(a.getMainFragment()));
			assertTrue(a.getMainFragment().isVisible());
			assertEquals(titles[i], a.getSupportActionBar().getSubtitle());
		}
		a.findViewById(R.id.main_nav_bar_more).performClick();
		assertEquals(SettingActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Opening the settings keeps the alert tab in place.
		assertTrue(a.getMainFragment() instanceof AlertFragment);
		assertTrue(((RadioButton) a.findViewById(R.id.main_nav_bar_alert)).isChecked());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void regionPhotoIsDownloadedShownAndFoundAtTheNextStart() {
		ActivityController<MainActivity> c = start();
		assertFalse(showsPhoto(c.get()));
		// the first started service (the alarm service comes next)
		Intent intent = runService(started(0));
		assertEquals(DownloadService.TYPE_DOWNLOAD_BACK, intent.getIntExtra(DownloadService.EXTRA_TYPE, 0));
		// The "_path" of the last request the server received shows which file was downloaded.
		assertEquals("/photos/region_1.blur.jpg", ServerRule.received().get(ServerRule.received().size() - 1).get("_path"));
		assertTrue(showsPhoto(c.get()));

		c.pause().stop().destroy();
		// Cleared so the emptiness check only sees services from the next start.
		shadowOf(App.getApp()).clearStartedServices();
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(showsPhoto(next));
		// The next start finds the saved photo and starts no download.
		assertTrue(shadowOf(App.getApp()).getAllStartedServices().isEmpty());
	}

	@Test
	public void updateIsOfferedOnceAndItsDownloadIsDroppedWhenNotThisApp() {
		ActivityController<MainActivity> c = start();
		// The dialog appears because start() set the need-update flag.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(c.get().getString(R.string.check_update_confirm), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(c.get().getString(R.string.check_update_downloading), ShadowToast.getTextOfLatestToast());

		// A full stop and restart cycle must not show the offer a second time.
		c.pause().stop().restart().start().resume();
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		Intent intent = runService(started(-1));
		assertEquals(DownloadService.TYPE_DOWNLOAD_NEW_VERSION, intent.getIntExtra(DownloadService.EXTRA_TYPE, 0));
		assertEquals("/mobile/beldalor-app.apk", ServerRule.received().get(ServerRule.received().size() - 1).get("_path"));
		// The downloaded package is not kept and nothing is started to install it, because it is
		// not this app.
		assertFalse(App.getApp().getFileStreamPath("beldalor-app.apk").exists());
		assertNull(shadowOf(App.getApp()).getNextStartedActivity());
	}
}
