/*
 * Runs the update screen against a local HTTP server that serves a given list as update.txt and
 * other files from stubs/update, recording each requested path in order. Tests prepare local
 * files, then check what was fetched, what is on disk and what the screen did.
 */
package www.xdsw.Aoe;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import www.xdsw.Aoe.dangle.R;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {
	List<String> fetched = new ArrayList<>();

	static String read(String path) throws Exception {
		return Files.readString(Path.of(path));
	}

	// 测试服务器提供 stubs/update 的文件, update.txt 换成 list
	UpdateActivity run(String list) throws Exception {
		// The port is fixed, and the first test expects update.txt to be fetched here, so
		// update_url must point at this server.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
		server.createContext("/", x -> {
			String name = x.getRequestURI().getPath().substring(1);
			fetched.add(name);
			byte[] body = name.equals("update.txt") ? list.getBytes() : Files.readAllBytes(Path.of("stubs/update", name));
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		server.start();
		UpdateActivity a = Robolectric.setupActivity(UpdateActivity.class);
		// Waits up to 50 steps, stopping early once an activity starts or a dialog appears.
		for (int i = 0; i < 50 && !Launch.step(a); i++)
			;
		server.stop(0);
		return a;
	}

	@Test
	public void downloadsChangedFilesThenStartsGame() throws Exception {
		String dir = RuntimeEnvironment.getApplication().getFilesDir() + "/";
		// map1.dat gets wrong content so its hash differs, config.txt matches its stub so it is
		// skipped, and map2.dat is absent so it is fetched; fetch order follows update.txt.
		Files.writeString(Path.of(dir + "map1.dat"), "old");
		Files.writeString(Path.of(dir + "config.txt"), read("stubs/update/config.txt"));
		UpdateActivity a = run(read("stubs/update/update.txt"));
		assertEquals(List.of("update.txt", "map1.dat", "map2.dat"), fetched);
		assertEquals(read("stubs/update/map1.dat") + read("stubs/update/map2.dat"), read(dir + "map1.dat") + read(dir + "map2.dat"));
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tooOldVersionOffersDownload() throws Exception {
		// A minimum version of 2 is expected to exceed the app's versionCode, so a dialog appears
		// and its positive button opens update_url.
		UpdateActivity a = run("2\n");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(Uri.parse(a.getString(R.string.update_url)), shadowOf(a).getNextStartedActivity().getData());
	}

	@Test
	public void failedFetchSaysNetworkFailed() throws Exception {
		// The hash 0 never equals Md5's 32-digit output, so lost.dat is always requested, and the
		// test expects that fetch to fail with the network error text.
		assertEquals("网络连接失败！", run("1\nlost.dat 1 0\n").mMemo1.getText().toString());
	}
}
