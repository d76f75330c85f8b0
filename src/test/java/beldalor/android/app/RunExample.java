/*
 * Runs the app's start the way a launcher would and records each screen it reaches. run builds
 * StartupActivity and passes it to follow. follow waits for the hand-off, builds the activity that
 * was started, runs any DownloadService requests, waits with settle until requests stop, then
 * calls show. show prints the visible texts and writes a PNG under target/run-example. When both
 * the user and password system properties are set and the first screen is the login, run submits
 * them and follows the login as well.
 */
package beldalor.android.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import beldalor.android.app.service.DownloadService;
import beldalor.android.test.ServerRule;

/**
 * Runs the app as the launcher would, against the server stand-in: starts StartupActivity, opens
 * the screen it starts, prints its visible texts and writes target/run-example/*.png. With
 * -Duser=... -Dpassword=... it signs in through the login form and shows the main screen the same
 * way. Not part of `mvn test`; run it with -Dtest=RunExample (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunExample {

	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void run() throws Exception {
		Activity screen = follow(Robolectric.buildActivity(StartupActivity.class).setup().get());
		String user = System.getProperty("user"), pass = System.getProperty("password");
		// Without both properties, or when a stored session led to another screen, the run stops
		// after the first screen.
		if (screen instanceof LoginActivity && user != null && pass != null) {
			LoginActivityTest.submit((LoginActivity)screen, user, pass);
			follow(screen);
		}
	}

	/**
	 * Awaits the screen's finish, opens the screen it started and shows it.
	 */
	@SuppressWarnings("unchecked")
	private static Activity follow(Activity from) throws Exception {
		// A login that stays open never finishes, so a login screen also counts as done once its
		// message differs from the loading text, meaning the sign-in has answered.
		ServerRule.await(() -> from.isFinishing() || from instanceof LoginActivity && !((TextView)from
				.findViewById(R.id.login_msg)).getText().toString().equals(from.getString(R.string.login_loading)));
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			// the login stayed: show its message
			show(from);
			return from;
		}
		// The target class is loaded by name from the intent, and the intent itself is passed on
		// so the new screen sees its extras.
		Class<? extends Activity> type = (Class<? extends Activity>)Class.forName(intent.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(type, intent).setup().get();
		// the system runs the downloads the screen started (the region photo)
		for (Intent s; (s = shadowOf(screen.getApplication()).getNextStartedService()) != null;) {
			// Only DownloadService intents are run; any other started service is taken off the
			// queue and dropped.
			if (DownloadService.class.getName().equals(s.getComponent().getClassName())) {
				MainActivityTest.runService(s);
			}
		}
		// Settling before show keeps the screenshot and the texts from catching a half-loaded
		// screen.
		settle();
		show(screen);
		return screen;
	}

	/**
	 * Idles until the server has had no request for 0.7 s (the screen's loads are done).
	 */
	private static void settle() {
		// last[0] is the time the request count last changed and last[1] is that count; the -1
		// forces the first poll to record the time. Example: with 12 requests and none after, the
		// wait ends on the first poll more than 700 ms after the count became 12.
		long[] last = {0, -1};
		ServerRule.await(() -> {
			int n = ServerRule.received().size();
			if (n != last[1]) {
				last[1] = n;
				last[0] = System.currentTimeMillis();
			}
			return System.currentTimeMillis() - last[0] > 700;
		});
	}

	/**
	 * Prints the visible texts of the screen (and of a dialog over it) and writes its screenshot.
	 */
	private static void show(Activity screen) throws Exception {
		View decor = screen.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		texts(decor, texts);
		// The bitmap takes the decor view's laid-out size; a showing dialog is drawn into the same
		// bitmap afterwards.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		// Only the latest dialog is looked at, and only while it is still showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View d = dialog.getWindow().getDecorView();
			texts.append("  [dialog]\n");
			texts(d, texts);
			// Centres the dialog over the screen: for example, a 1080-wide decor and a 900-wide
			// dialog shift it right by 90 pixels.
			canvas.translate((decor.getWidth() - d.getWidth()) / 2f, (decor.getHeight() - d.getHeight()) / 2f);
			d.draw(canvas);
		}
		File file = new File("target/run-example/" + screen.getClass().getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== " + screen.getClass().getSimpleName() + " (" + file + ")\n" + texts);
	}

	/**
	 * Walks the tree depth-first and skips hidden views and views with no on-screen area. An empty
	 * EditText reports its hint, and each text is trimmed with its line breaks turned into spaces
	 * so it takes one output line.
	 */
	private static void texts(View view, StringBuilder out) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView) {
			TextView t = (TextView)view;
			CharSequence text = t instanceof EditText && t.length() == 0 ? t.getHint() : t.getText();
			if (text != null && text.toString().trim().length() > 0) {
				out.append("  ").append(text.toString().trim().replace('\n', ' ')).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
				texts(((ViewGroup)view).getChildAt(i), out);
			}
		}
	}
}
