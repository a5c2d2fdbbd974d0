/*
 * Checks that clicking the restart button sends the ACTION_RESTART_GAME broadcast, and that
 * getCurrent is null both after a click on a dialog that was never shown and after show then
 * dismiss.
 */
package com.dorrevik.restart;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.dorrevik.util.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import www.xdsw.Aoe.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class RestartDialogTest {

	@Test
	public void clickRestartsAndDismissClearsCurrent() {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		new RestartDialog(a, android.R.style.Theme_Dialog).findViewById(ResourceIds.id.restartButton).performClick();
		assertEquals("com.dorrevik.ACTION_RESTART_GAME", shadowOf(a.getApplication()).getBroadcastIntents().get(0).getAction());
		assertNull(RestartDialog.getCurrent());
		RestartDialog dialog = new RestartDialog(a, android.R.style.Theme_Dialog);
		dialog.show();
		dialog.dismiss();
		// Idling the main looper runs whatever dismiss posted, so the null check sees its effect.
		shadowOf(getMainLooper()).idle();
		assertNull(RestartDialog.getCurrent());
	}
}
