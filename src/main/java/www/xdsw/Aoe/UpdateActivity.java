/*
 * Runs a downloader on a background thread and reflects its progress on screen. The Update
 * instance reports back by sending messages to this activity's handler, and the handler reacts on
 * the main thread according to msg.what. It shows progress text and a bar, shows error text, or
 * offers a full reinstall. On completion, it loads the native libraries and opens MainActivity.
 * Each library is loaded from a downloaded copy under mSavePath if one exists, otherwise from the
 * bundled APK.
 */
package www.xdsw.Aoe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import www.xdsw.Aoe.dangle.R;
import www.xdsw.Aoe.update.Update;

//更新界面
public class UpdateActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 保持屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		this.getWindow().setAttributes(this.getWindow().getAttributes());
		setContentView(R.layout.update);

		mMemo1 = findViewById(R.id.textView1);
		mMemo1.setShadowLayer(3, 2, 2,
				android.graphics.Color.BLACK);
		mMemo1.setText("正在检查新版本...");

		mBar1 = findViewById(R.id.progressBar1);
		mBar2 = findViewById(R.id.progressBar2);
		mBar1.setProgress(0);
		mBar2.setProgress(0);
		mBar1.setVisibility(View.INVISIBLE);
		mBar2.setVisibility(View.INVISIBLE);

		// 创建更新程序
		mUpdate = new Update(this);
		// The handler must be attached before Download() starts the thread, or early messages have
		// no target. The field initializer has already built it by this point.
		mUpdate.mMsgHandler = handler;
		Download();

	}

	/**
	 * Every call starts a new thread that runs mUpdate.Run() off the UI thread.
	 */
	public void Download() {
		(new Thread() {
			@Override
			public void run() {
				mUpdate.Run();
			}
		}).start();
	}

	/**
	 * Both buttons end the process. "下载" first opens mStrRootURL in another app before the process
	 * is killed.
	 */
	public void BigUpdate() {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setMessage("您的版本太旧，需要下载新的安装包方可运行！");
		mBuilder.setTitle("");
		mBuilder.setPositiveButton("下载", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.setData(Uri.parse(mUpdate.mStrRootURL));
				startActivity(intent);

				dialog.dismiss();
				android.os.Process.killProcess(android.os.Process.myPid());
			}

		});
		mBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		mBuilder.create().show();
	}

	// 更新消息
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 2:
					// 开始主程序
					// 先加载声音库，再加载主库
					strPath = "GCloudVoice.so";
					// Existence is checked by bare name, but loading uses mSavePath + name, so
					// mSavePath must end with a path separator. The libraries load in the order
					// written here.
					if (mUpdate.isFileExist(strPath)) {
						System.load(mUpdate.mSavePath + strPath);
					} else{
					   System.loadLibrary("GCloudVoice");
					}
					strPath = "libode.so";
					if (mUpdate.isFileExist(strPath)) {
						System.load(mUpdate.mSavePath + strPath);
					} else{
					   System.loadLibrary("ode");
					}
					
					strPath = "libcocos2d.so";
					if (mUpdate.isFileExist(strPath)) {
						System.load(mUpdate.mSavePath + strPath);
					} else{
						System.loadLibrary("cocos2d");
					}
					strPath = "libextension.so";
					if (mUpdate.isFileExist(strPath)) {
						System.load(mUpdate.mSavePath + strPath);
					} else{
						System.loadLibrary("extension");
					}
					
					// fmodex always comes from the APK and has no downloaded override.
					System.loadLibrary("fmodex");
					
					strPath = "libpng3ds.so";
					if (mUpdate.isFileExist(strPath)) {
						System.load(mUpdate.mSavePath + strPath);
					} else{
						System.loadLibrary("png3ds");
					}
					
					
					strPath = "libwar.so";
					if (mUpdate.isFileExist(strPath)) {
						System.load(mUpdate.mSavePath + strPath);
					} else{
						System.loadLibrary("war");
					}
					
					
					// After LOAD_DISPLAY_TIME (1000 ms), MainActivity is started and this activity
					// finishes, so Back does not return to it.
					new Handler().postDelayed(new Runnable() {

						public void run() {
							/* 启动主界面 */

							UpdateActivity.this.startActivity(new Intent(UpdateActivity.this,
									MainActivity.class));
							UpdateActivity.this.finish();
						}
					}, LOAD_DISPLAY_TIME);

					break;

				case -1:
					mMemo1.setText("未开写数据或者储存空间不够的权限！");

					break;

				case -2:
					mMemo1.setText("网络连接失败！");

					break;

				case -3:
					BigUpdate();
					break;

				// 更新UI
				case 0:
					// In the same message, the block below overwrites this value with
					// mAllDownedSize / 2000.
					mBar2.setProgress(mUpdate.mDownFileIndex);
					break;

				case 1:
					break;

				case 3:
					if (mUpdate.mNeedUpdateFileCount > 0) {
						mMemo1.setText("Upgrading...");
						mBar2.setVisibility(View.VISIBLE);
						// The divisor 2000 matches the one used for progress below. For example, a
						// total of 3,000,000 gives a max of 1500, and 1,500,000 downloaded gives a
						// progress of 750.
						mBar2.setMax(mUpdate.mAllWillDownSize / 2000);
					} else {
						mMemo1.setVisibility(View.INVISIBLE);
					}
					break;
				}

				// 只有下载进度消息才刷新进度文字
				if (msg.what == 0 || msg.what == 1) {
					// The size is shown in M unless it is under one MB. For example, 3,145,728
					// gives "3.0M", while 512,000 gives 0.49 and falls back to "500.0K".
					float fSize = mUpdate.mAllWillDownSize * 1.0f / (1024 * 1024);
					boolean inMB = true;
					if (fSize < 1.0f) {
						fSize = mUpdate.mAllWillDownSize * 1.0f / 1024;
						inMB = false;
					}

					// Multiplying by 100L keeps the product in long range. For example, 1,572,864
					// of 3,145,728 gives 50, so the text reads "更新中..,50%,3.0M".
					int per = (int) (mUpdate.mAllDownedSize * 100L / mUpdate.mAllWillDownSize);
					String str = String.format("更新中..,%d", per);
					if (inMB)
						str += "%," + String.format("%3.1fM", fSize);
					else
						str += "%," + String.format("%3.1fK", fSize);
					mMemo1.setText(str);

					mBar2.setProgress(mUpdate.mAllDownedSize / 2000);
				}

			}
			super.handleMessage(msg);
		}
	};

	// 参数
	ProgressBar mBar1, mBar2;
	TextView mMemo1;
	/**
	 * Static and public, so the same updater is reachable from other classes as
	 * UpdateActivity.mUpdate.
	 */
	public static Update mUpdate;

	Button myButtonSwitchImg;
	ImageView myImageView; // 图片视图

	String strPath;

	private static final int LOAD_DISPLAY_TIME = 1000; // 延迟1秒

}
