/*
 * Downloads game files whose local MD5 differs from the list at update_url, reporting each stage
 * to mMsgHandler as a numeric message code. Run reads the whole list first, then checks free
 * space, then streams each queued file over its copy in the app's files directory. The public
 * counters change as it goes, so a message handler can read progress from them. mMsgHandler must
 * be set before Run, which blocks on network and file work.
 */
package www.xdsw.Aoe.update;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Scanner;

import www.xdsw.Aoe.dangle.R;

//更新程序: 按服务器的 update.txt 下载有变化的游戏文件
public class Update {

	public Update(Context context) {
		mContext = context;
		mStrRootURL = context.getString(R.string.update_url);
		mSavePath = context.getFilesDir().getAbsolutePath() + "/";
	}

	// update.txt 第一行是可以直接更新的最低版本号, 其余每行: 文件名 大小 md5
	public void Run() {
		ArrayList<String> names = new ArrayList<>();
		// err is -1 only while an output file is being opened, so a failure there is reported as a
		// write error and any other failure as a network error.
		int err = -2; // 出错时的消息: 网络 -2, 写文件 -1
		try {
			Scanner list = new Scanner(new URL(mStrRootURL + "update.txt").openStream());
			// If the installed versionCode is below the list's first number, code -3 is sent and
			// nothing is downloaded.
			if (mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode < list.nextInt()) {
				mMsgHandler.sendEmptyMessage(-3);
				return;
			}
			while (list.hasNext()) {
				String name = list.next();
				int size = list.nextInt();
				// Md5 catches every error, so a missing local file does not end the scan; any
				// mismatch queues the file and adds its listed size to the total.
				if (!list.next().equals(Md5(mSavePath + name))) {
					names.add(name);
					mAllWillDownSize += size;
				}
			}
			list.close();
			mNeedUpdateFileCount = names.size();
			mMsgHandler.sendEmptyMessage(3);
			// Code 3 reports the totals before this check; code -1 here means the listed bytes
			// exceed the usable space.
			if (new File(mSavePath).getUsableSpace() < mAllWillDownSize) {
				mMsgHandler.sendEmptyMessage(-1);
				return;
			}
			byte[] buf = new byte[8192];
			for (mDownFileIndex = 0; mDownFileIndex < mNeedUpdateFileCount; mDownFileIndex++) {
				String name = names.get(mDownFileIndex);
				mMsgHandler.sendEmptyMessage(0);
				err = -1;
				OutputStream out = new FileOutputStream(mSavePath + name);
				err = -2;
				InputStream in = new URL(mStrRootURL + name).openStream();
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					mAllDownedSize += n;
					mMsgHandler.sendEmptyMessage(1);
				}
				in.close();
				out.close();
			}
		} catch (Exception e) {
			mMsgHandler.sendEmptyMessage(err);
			return;
		}
		mMsgHandler.sendEmptyMessage(2);
	}

	public boolean isFileExist(String name) {
		return new File(mSavePath + name).exists();
	}

	// 文件的 md5, 没有文件时为 ""
	private static String Md5(String path) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			InputStream in = new DigestInputStream(new FileInputStream(path), md);
			while (in.read(new byte[8192]) != -1)
				;
			in.close();
			return String.format("%032x", new BigInteger(1, md.digest()));
		} catch (Exception e) {
			return "";
		}
	}

	// 参数
	public Handler mMsgHandler;
	public String mStrRootURL, mSavePath;
	public int mNeedUpdateFileCount, mAllWillDownSize, mDownFileIndex, mAllDownedSize;
	private Context mContext;
}
