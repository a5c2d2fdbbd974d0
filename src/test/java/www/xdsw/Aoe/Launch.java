/*
 * Manual Robolectric runs that print state rather than assert: one drives the update screen until
 * it starts an activity or shows a dialog, the other shows a restart dialog and clicks its button.
 * step is also used by UpdateActivityTest to wait.
 */
package www.xdsw.Aoe;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.dorrevik.restart.RestartDialog;
import com.dorrevik.util.ResourceIds;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

//启动程序, 见 README
@RunWith(RobolectricTestRunner.class)
public class Launch {

	// 运行主线程 0.1 秒; 启动界面或弹出对话框时为 true
	static boolean step(Activity a) throws InterruptedException {
		// The real sleep lets work off the main thread progress; then the main looper's clock is
		// moved on by the same 100 ms.
		Thread.sleep(100);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		return shadowOf(a).peekNextStartedActivity() != null || ShadowAlertDialog.getLatestAlertDialog() != null;
	}

	@Test
	public void update() throws Exception {
		UpdateActivity a = Robolectric.setupActivity(UpdateActivity.class);
		String last = "";
		boolean done = false;
		// At most 300 steps, about 30 seconds of sleep; after step reports done, one more pass
		// prints the final memo and progress before the break.
		for (int i = 0; i < 300; i++) {
			String now = a.mMemo1.getText() + " " + a.mBar2.getProgress() + "/" + a.mBar2.getMax();
			if (!now.equals(last))
				System.out.println(last = now);
			if (done)
				break;
			done = step(a);
		}
		// Lists the files saved into the update directory with their sizes.
		for (File f : new File(UpdateActivity.mUpdate.mSavePath).listFiles())
			System.out.println(f.getName() + " " + f.length());
		if (ShadowAlertDialog.getLatestAlertDialog() != null)
			System.out.println(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		System.out.println("started: " + shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void restartDialog() {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		RestartDialog dialog = new RestartDialog(a, android.R.style.Theme_Dialog);
		dialog.show();
		System.out.println("getCurrent() is the dialog: " + (RestartDialog.getCurrent() == dialog));
		dialog.findViewById(ResourceIds.id.restartButton).performClick();
		System.out.println("broadcasts: " + shadowOf(a.getApplication()).getBroadcastIntents());
		System.out.println("getCurrent(): " + RestartDialog.getCurrent());
	}
}
