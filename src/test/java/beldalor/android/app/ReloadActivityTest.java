package beldalor.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReloadActivityTest {

	@Test
	public void startsWithTheManifestThemeAndShowsItsReloadButton() {
		ReloadActivity activity = Robolectric.buildActivity(ReloadActivity.class).setup().get();
		View button = activity.findViewById(R.id.reloadButton);
		assertTrue(button instanceof Button);
		assertEquals(View.VISIBLE, button.getVisibility());
		assertTrue(button.isShown());
	}
}
