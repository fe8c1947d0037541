/*
 * Downloads an installer on a worker thread and hands it to the system installer. downloadApk
 * starts the thread, download() streams the file while sendMsg posts progress to the handler, and
 * the outcome is handled back on the Activity's UI thread. Both outcomes clear the shared
 * AisVersionUtil.mIsStillDownApk flag; success then launches the install and sends a final event
 * with zero sizes, and failure shows a toast.
 */
package ui.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ais.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ui.util.eventbus.ApkMsgEvent;

/**
 * 下载新版本安装包：在子线程里把url下载到外部存储的DOWNLOAD_APP_SAVE_LOC_NAME目录，
 * 边下载边给handler发ApkMsgEvent（可见，带总大小和已下载大小），
 * 下载完启动安装，再发一个不可见的ApkMsgEvent（对话框关闭、退出应用）。
 */
public class CheckNewVersionUtils
{
	private Activity mActivity;
	private String mUrl;
	private Handler mHandler;

	public CheckNewVersionUtils(Activity activity, String url, Handler handler)
	{
		mActivity = activity;
		mUrl = url;
		mHandler = handler;
	}

	/** 开始下载 */
	public void downloadApk()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// download() reports a non-200 status and a folder it cannot create as
					// IOException, so those cases reach the toast branch too.
					final File apkFile = download();
					// 下载结束（成功或失败）都允许再点一次下载
					mActivity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							AisVersionUtil.mIsStillDownApk = false;
							installApk(apkFile);
							sendMsg(new ApkMsgEvent(apkFile.getName(), 0, 0, false));
						}
					});
				}
				catch (IOException e)
				{
					Log.e("cq", "新版本下载失败: " + e);
					mActivity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							AisVersionUtil.mIsStillDownApk = false;
							ToastUtil.showToast(mActivity, mActivity.getString(R.string.download_failed));
						}
					});
				}
			}
		}).start();
	}

	/** 下载到本地文件，返回该文件 */
	private File download() throws IOException
	{
		// 文件名取网址最后一段
		String name = mUrl;
		// Strips any query and keeps the part after the last slash, so ".../files/app.apk?v=2"
		// gives "app.apk". An existing file of that name is overwritten.
		int queryIndex = name.indexOf('?');
		if (queryIndex >= 0)
		{
			name = name.substring(0, queryIndex);
		}
		name = name.substring(name.lastIndexOf('/') + 1);

		File dir = new File(Environment.getExternalStorageDirectory(), StringNamesUtil.DOWNLOAD_APP_SAVE_LOC_NAME);
		if (!dir.exists() && !dir.mkdirs())
		{
			throw new IOException("无法创建目录 " + dir);
		}
		File apkFile = new File(dir, name);

		HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(30000);
		try
		{
			// The status is checked before the output file is opened, so a failed response creates
			// no new file.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			// getContentLength is -1 when the server sends no length.
			int total = connection.getContentLength();
			int current = 0;
			int lastPercent = -1;
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(apkFile);
			try
			{
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1)
				{
					out.write(buffer, 0, len);
					current += len;
					// 进度每变化1%才发一次，避免消息过多
					int percent = total > 0 ? (int) (current * 100L / total) : current;
					if (percent != lastPercent)
					{
						lastPercent = percent;
						sendMsg(new ApkMsgEvent(name, total, current, true));
					}
				}
			}
			finally
			{
				out.close();
				in.close();
			}
		}
		finally
		{
			connection.disconnect();
		}
		return apkFile;
	}

	/** 启动安装 */
	private void installApk(File apkFile)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The file URI and package-archive MIME type let the system installer open the file;
		// FLAG_ACTIVITY_NEW_TASK starts it in its own task.
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mActivity.startActivity(intent);
	}

	/** 对话框已关闭（handler为空）时不发 */
	private void sendMsg(ApkMsgEvent event)
	{
		if (mHandler == null)
		{
			return;
		}
		// Called from the download thread for progress and from the UI thread for the final event.
		// Handler accepts both, and the message is handled on the handler's own thread.
		Message msg = mHandler.obtainMessage();
		msg.what = AisVersionUtil.UPDATE_PROGRESSBAR;
		msg.obj = event;
		mHandler.sendMessage(msg);
	}
}
