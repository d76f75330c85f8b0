/*
 * Downloads files on the IntentService worker thread, one intent at a time: either a background
 * image plus its blurred preview, or a new app package. Each download opens the shared fos field
 * and calls HttpUtil.download with this service as the listener. read() then writes chunks from
 * the shared buffer into fos, which relies on downloads running one after another. A finished
 * background pair gets a ".d" marker file and a broadcast. A finished app package is checked
 * against the running app's package name and signatures before the installer starts.
 */
package beldalor.android.app.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import beldalor.android.api.ApiConst;
import beldalor.android.app.App;
import beldalor.android.util.HttpUtil;
import beldalor.android.util.Util;

/**
 * 异步下载服务
 */
public class DownloadService extends IntentService implements HttpUtil.DownloadListener {
	/**
	 * 下载方法类型
	 */
	public static final String EXTRA_TYPE = "beldalor.android.app.TYPE";

	/**
	 * 下载后台图片的URL
	 */
	public static final String EXTRA_URL = "beldalor.android.app.URL";

	/**
	 * 下载文件存储名称
	 */
	public static final String EXTRA_SAVEAS = "beldalor.android.app.SAVEAS";

	/**
	 * 填充region的Id
	 */
	public static final String EXTRA_REGION_ID = "beldalor.android.app.REGION_ID";
	
	/**
	 * 下载后台图片
	 */
	public static final int TYPE_DOWNLOAD_BACK = 1;
	
	/**
	 * 下载新版本App
	 */
	public static final int TYPE_DOWNLOAD_NEW_VERSION = 2;
	
	/**
	 * 应用程序下载完毕触发的Intent Action
	 */
	public static final String DOWNLOAD_COMPLETE_ACTION = "beldalor.android.app.DOWNLOAD";
	
	/**
	 * 标记新版本App下载状态，防止重复下载
	 */
	private boolean downloadAppRunning = false;
	
	/**
	 * 当前服务下载接口所使用的输出流
	 */
	private FileOutputStream fos = null;
	
	/**
	 * 当前服务下载接口所使用的缓冲区
	 */
	private byte[] buffer = new byte[2048];

	public DownloadService() {
		super("DownloadService");
	}

	@Override
	/**
	 * 服务处理
	 */
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			// A missing type reads as 0 and is ignored, as is any value other than the two TYPE_
			// constants.
			int type = intent.getIntExtra(EXTRA_TYPE, 0);

			// 根据类型做不同的下载处理
			switch (type) {
			case TYPE_DOWNLOAD_BACK:
				this.downloadBack(intent.getIntExtra(EXTRA_REGION_ID, 0),
						intent.getStringExtra(EXTRA_URL),
						intent.getStringExtra(EXTRA_SAVEAS));
				break;
			case TYPE_DOWNLOAD_NEW_VERSION:
				this.downloadApp();
				break;
			}
		}
	}

	/**
	 * 下载新版本APP处理
	 */
	private void downloadApp() {
		// 防止二次操作
		if(downloadAppRunning)
			return;
		
		// The flag is set before the download and cleared afterwards, whether the download
		// succeeded or threw, so later intents can download again.
		downloadAppRunning = true;
		
		try {
			String filename = "beldalor-app.apk";
			// 打开文件输出
			fos = App.getApp().openFileOutput(filename, Context.MODE_WORLD_READABLE);
			// 执行下载
			int state = HttpUtil.download(ApiConst.APP_DOWN_URL, this);

			// 下载完毕
			fos.flush();
			fos.close();
			fos = null;

			// 下载成功，启动安装程序
			if (state == 0) {
				File file = App.getApp().getFileStreamPath(filename);

				// Only a package whose name and signatures match the running app is offered for
				// install. Any other package is deleted.
				if (hasAppSignature(file)) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(
							Uri.parse("file://" + file.getAbsolutePath()),
							"application/vnd.android.package-archive");

					startActivity(intent);
				} else {
					file.delete();
					Log.e("DOWNLOAD", "Download app error: package or signature mismatch");
				}
			} 
			// 标记错误
			else
				Log.e("DOWNLOAD", "Download app error:" + state);
		} catch (Exception ex) {
			// 关闭资源文件
			if(fos != null) {
				try {
					fos.close();
					fos = null;
				} catch(Exception ex2) { }
			}
			
			Log.e("DOWNLOAD", "Download app error:" + ex.getMessage());
		}
		
		downloadAppRunning = false;
	}

	/**
	 * 检查安装包的包名和签名是否与当前应用一致
	 * @param file 安装包文件
	 * @return 一致返回true
	 */
	private boolean hasAppSignature(File file) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo current = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			PackageInfo archive = pm.getPackageArchiveInfo(
					file.getAbsolutePath(), PackageManager.GET_SIGNATURES);

			// Requires a parsed archive, the same package name and equal, non-empty signature
			// arrays. Arrays.equals compares entry by entry, so count and order must match. An
			// unknown running package yields false.
			return archive != null
					&& getPackageName().equals(archive.packageName)
					&& current.signatures != null
					&& archive.signatures != null
					&& current.signatures.length > 0
					&& Arrays.equals(current.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException ex) {
			return false;
		}
	}
	
	/**
	 * 下载后台图片处理
	 * @param regionId 待填充region的Id
	 * @param url 后台图片URL
	 * @param filename 文件存储路径
	 */
	private void downloadBack(int regionId, String url, String filename) {
		// 检查输入
		if (regionId <= 0 || Util.isEmpty(url) || Util.isEmpty(filename))
			return;
		
		// 计算预览文件路径
		int i = filename.lastIndexOf('.');
		// Rejects names with no dot or a leading dot. For example, "bg.png" gives the preview name
		// "bg.blur.jpg".
		if(i <= 0 || i >= filename.length())
			return;
		String filenamePreview = filename.substring(0, i) + ".blur.jpg";
		
		// 计算预览文件URL
		i = url.lastIndexOf('.');
		if(i <= 0 || i >= url.length())
			return;
		String urlPreview = url.substring(0, i) + ".blur" + url.substring(i);
		
		try {
			// 打开输出流
			fos = App.getApp().openFileOutput(filename, Context.MODE_PRIVATE);
			// 下载后台文件
			int state = HttpUtil.download(url, this);

			// 下载完毕
			fos.flush();
			fos.close();
			fos = null;

			// 下载成功
			if (state == 0) {
				// The preview is fetched only after the main image succeeded. state now holds the
				// preview result, which is logged below if it is non-zero.
				fos = App.getApp().openFileOutput(filenamePreview, Context.MODE_PRIVATE);

				state = HttpUtil.download(urlPreview, this);

				// 下载完毕
				fos.flush();
				fos.close();
				fos = null;
				
				// Only when both downloads succeed is an empty "<filename>.d" marker created and
				// the broadcast sent, carrying the type, region id and file name that
				// DownloadReceiver checks.
				if(state == 0) {
					// 创建下载完成标记文件
					App.getApp().openFileOutput(filename + ".d", Context.MODE_PRIVATE).close();
					
					// 返回下载结果
					Intent intent = new Intent();
					intent.setAction(DOWNLOAD_COMPLETE_ACTION);
					intent.putExtra(EXTRA_TYPE, TYPE_DOWNLOAD_BACK);
					intent.putExtra(EXTRA_REGION_ID, regionId);
					intent.putExtra(EXTRA_SAVEAS, filename);
					sendBroadcast(intent);
				}
			}
			
			// 错误检查
			if (state != 0)
				Log.e("DOWNLOAD", "Download error:" + state);
		} catch (Exception ex) {
			// 关闭资源文件
			if(fos != null) {
				try {
					fos.close();
					fos = null;
				} catch(Exception ex2) { }
			}
			
			Log.e("DOWNLOAD", "Download error:" + ex.getMessage());
		}
	}
	
	@Override
	/**
	 * 行为接口：获取数据缓冲区
	 */
	public byte[] buffer() {
		// read(length) writes the first length bytes of this same 2048-byte array, so chunks pass
		// through this array, not through arguments.
		return buffer;
	}

	@Override
	/**
	 * 行为接口：在下载过程中接收到一次数据传送
	 */
	public void read(int length) {
		// Non-positive lengths are ignored; a write error is logged and fails the download, so a
		// partly written file is not marked complete.
		if (fos != null && length > 0) {
			try {
				fos.write(buffer, 0, length);
				fos.flush();
			} catch (Exception ex) {
				Log.e("DOWNLOAD", "Write error:" + ex.getMessage());
				throw new RuntimeException(ex);
			}
		}
	}
}
