/*
 * Downloads a new APK, shows its progress in a custom notification and launches the system
 * installer once the download completes and its signature matches the installed app.
 * onStartCommand posts the notification and a 0% update, then starts downFile on a worker thread
 * if external storage is mounted. The worker writes to update/update.apk under Configs.CFG_DIR and
 * reports through MyHandler, bound to the calling thread's looper: code 3 redraws progress, 2
 * installs and stops the service, 4 cancels the notification. The volatile iscon flag, cleared in
 * onDestroy, and cancelUpdate stop the copy loop between chunks.
 */
package com.brirolor.phone.u9.gateway.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.ui.Main;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateService extends Service {

	private File tempFile = null;
	private boolean cancelUpdate = false;
	/**
	 * Last percentage reported; the handler redraws from this field rather than from the message
	 * payload.
	 */
	private int download_precent = 0;// 当前下载的进度
	private NotificationManager nm;// 通知栏
	private Notification notification;// 通知对象
	private RemoteViews views;// 显示的view根据自己的定义的布局文件
	private int notificationId = 1234;// 通知id
	private MyHandler myHandler;
	/**
	 * Volatile because onDestroy writes it on the main thread while the download thread reads it.
	 */
	private volatile boolean iscon = true;// 判断应用是否退出了 退出了就停止下载


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// 创建对象
		notification = new Notification();
		notification.icon = android.R.drawable.stat_sys_download;
		notification.tickerText = getString(R.string.app_name) + getString(R.string.gen_xin);
		notification.when = System.currentTimeMillis();
		// 指示灯提示
		notification.defaults = Notification.DEFAULT_LIGHTS;
		//自定义notify的布局
		views = new RemoteViews(getPackageName(), R.layout.update);
		notification.contentView = views;
		Intent intent1 = new Intent(this,Main.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,intent1, 0);
        notification.setLatestEventInfo(this,"","" , contentIntent);

		nm.notify(notificationId, notification);
		// Looper.myLooper() here is the thread calling onStartCommand, so handler work runs there,
		// not on the download thread.
		myHandler = new MyHandler(Looper.myLooper(), this);

		Message message = myHandler.obtainMessage(3, 0);
		myHandler.sendMessage(message);

		// Without mounted external storage only a toast is shown and no download is started.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			Log.e("sd", Environment.getExternalStorageDirectory().getPath());

			downFile(Configs.NEWAPK_DIR);
		} else {
			Toast.makeText(getApplicationContext(), R.string.sdcard, Toast.LENGTH_SHORT).show();
		}
		return super.onStartCommand(intent, flags, startId);
	}


	@Override
	public void onDestroy() {
		iscon = false;
		super.onDestroy();
	}


	private void downFile(final String url) {
		new Thread() {
			public void run() {
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);
					HttpResponse response;
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					is = entity.getContent();
					if (is != null) {

						File rootFile = new File(Configs.CFG_DIR+"/", "update");
						// Creates the directory tree only when nothing exists at that path.
						if (!rootFile.exists() && !rootFile.isDirectory()) {
							rootFile.mkdirs();
						}
						tempFile = new File(rootFile, "update.apk");
						// An existing update.apk is kept by createNewFile but truncated when the
						// output stream opens.
						tempFile.createNewFile();
						// 以读出流作为参数创建一个带有缓冲的输入流
						BufferedInputStream bis = new BufferedInputStream(is);
						// 创建一个新的写入流，将读取到的数据写入到文件中
						fos = new FileOutputStream(tempFile);
						// 以写入流作为参数创建一个带有缓冲的写入流
						BufferedOutputStream bos = new BufferedOutputStream(fos);
						int read;
						long count = 0;
						int precent = 0;
						byte[] buffer = new byte[1024];
						// The flags are tested after each read of up to 1024 bytes, so a stop
						// takes effect within one chunk.
						while ((read = bis.read(buffer)) != -1 && !cancelUpdate && iscon) {
							bos.write(buffer, 0, read);
							count += read;
							// With length 200000 and count 10240 this gives 5, which is 5 above
							// the last reported 0 and triggers a redraw.
							precent = (int) (((double) count / length) * 100);
							// 每下载完成5%就通知任务栏进行修改下载进度
							if (precent - download_precent >= 5) {
								download_precent = precent;
								Message message = myHandler.obtainMessage(3, precent);
								myHandler.sendMessage(message);
							}
						}
						// Leaving because the service was destroyed marks the download cancelled,
						// so the partial file is deleted below.
						if (!iscon) {
							Message message = myHandler.obtainMessage(4, Main.instance.getResources().getString(R.string.tui_chu_cheng_xu));
							myHandler.sendMessage(message);
							cancelUpdate = true;
						}
						bos.flush();
						bos.close();
						fos.flush();
						fos.close();
						is.close();
						bis.close();
					}
					if (!cancelUpdate) {
						// The file is offered for install only when its package name and
						// signatures match this app; otherwise it is deleted and the notification
						// removed.
						if (isSignedLikeThisApp(tempFile)) {
							Message message = myHandler.obtainMessage(2, tempFile);
							myHandler.sendMessage(message);
						} else {
							if (tempFile != null) {
								tempFile.delete();
							}
							Message message = myHandler.obtainMessage(4, Main.instance.getResources().getString(R.string.xia_zai_geng_xin_wen_jian_shi_bai));
							myHandler.sendMessage(message);
						}
					} else {
						// Reached on cancellation, including when the service was destroyed
						// mid-download.
						tempFile.delete();
					}

				} catch (ClientProtocolException e) {
					Message message = myHandler.obtainMessage(4, Main.instance.getResources().getString(R.string.xia_zai_geng_xin_wen_jian_shi_bai));
					myHandler.sendMessage(message);
				} catch (IOException e) {
					e.printStackTrace();
					Message message = myHandler.obtainMessage(4, Main.instance.getResources().getString(R.string.xia_zai_geng_xin_wen_jian_shi_bai));
					myHandler.sendMessage(message);
				} catch (Exception e) {
					Message message = myHandler.obtainMessage(4, Main.instance.getResources().getString(R.string.xia_zai_geng_xin_wen_jian_shi_bai));
					myHandler.sendMessage(message);
				} finally {
					// Closing again covers exceptions thrown before the explicit closes;
					// closeQuietly ignores nulls and close errors.
					closeQuietly(fos);
					closeQuietly(is);
				}

			};

		}.start();

	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Reads the archive's signatures through PackageManager and compares them element by element
	 * with the installed package's; missing data, a different package name or any exception gives
	 * false.
	 */
	private boolean isSignedLikeThisApp(File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 安装文件
	 * 
	 * @param file
	 * @param context
	 */
	private void Instanll(File file, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// FLAG_ACTIVITY_NEW_TASK is needed because the starting context is the service, not an
		// activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		//标记是第一次打开该应用
		final SharedPreferences sp = getSharedPreferences(
				"config", MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean("isfirst", true);
		ed.commit();

		// The package-archive MIME type makes the system installer handle the file URI.
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}



	class MyHandler extends Handler {
		private Context context;

		public MyHandler(Looper Looper, Context ctx) {
			super(Looper);
			context = ctx;
		}

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			if (msg != null) {
				// Codes 0 and 5 are never posted within this class; 0 toasts the text of msg.obj,
				// 5 resets progress, clears the notification and stops the service.
				switch (msg.what) {
				case 0:
					Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
				case 2:
					download_precent = 0;
					nm.cancel(notificationId);
					Instanll((File) msg.obj, context);
					// Stopping after startActivity ends this service while the installer runs
					// separately.
					UpdateService.this.stopSelf();
					break;
				case 3:
					// Because the text uses download_precent, it shows the last value the worker
					// recorded, starting at 0 for the first message.
					views.setTextViewText(R.update_id.tvProcess, Main.instance.getResources().getString(R.string.yi_xia_zai) + download_precent + "%");
					views.setProgressBar(R.update_id.pbDownload, 100, download_precent, false);
					notification.contentView = views;
					nm.notify(notificationId, notification);
					break;
				case 4:
					nm.cancel(notificationId);
					break;
				case 5:
					download_precent = 0;
					nm.cancel(notificationId);
					UpdateService.this.stopSelf();
					break;

				}
			}
		}
	};

}
