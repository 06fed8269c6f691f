package com.velmevel.secretgallery.task;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.velmevel.secretgallery.utils.ZipUtils;
import com.velmevel.secretgallery.vo.SharedData;

public class BackupService extends Service {
	private SharedData sd;

	@Override
	public void onCreate() {
		super.onCreate();

		sd = (SharedData) getApplicationContext();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, final int startId) {
		super.onStart(intent, startId);

		// Zipping runs on its own thread because onStart is called on the main thread; every start
		// launches another thread, which waits while an earlier one writes the archive. The
		// service stops once the latest start's backup is done.
		Thread t = new Thread(new Runnable() {
			public void run() {
				Log.e("백업", "시작");
				ZipUtils zu = new ZipUtils();
				synchronized (BackupService.class) {
					zu.zip(sd.getBackup());
				}
				Log.e("백업", "끝");
				stopSelf(startId);
			}
		});

		t.start();

	}

}
