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
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		// Zipping runs on its own thread because onStart is called on the main thread; every start
		// launches another thread.
		Thread t = new Thread(new Runnable() {
			public void run() {
				Log.e("백업", "시작");
				ZipUtils zu = new ZipUtils();
				zu.zip(sd.getBackup());
				Log.e("백업", "끝");
			}
		});

		t.start();

	}

}
