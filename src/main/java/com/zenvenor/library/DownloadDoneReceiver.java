/*
 * Reacts to a finished download by opening the package installer. It does this only for the
 * download whose id is stored in enqueue, queried through the DownloadManager in dm, and only when
 * its status is successful.
 */
package com.zenvenor.library;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

/**
 * 更新包下载完成后打开安装界面
 */
public class DownloadDoneReceiver extends BroadcastReceiver {

	/**
	 * Both are set by the code that starts the download; until then dm is null and every broadcast
	 * is ignored.
	 */
	public static DownloadManager dm;
	public static long enqueue;

	@Override
	public void onReceive(Context context, Intent intent) {
		long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		if (dm == null || id != enqueue) {
			return;
		}
		Cursor cursor = dm.query(new DownloadManager.Query().setFilterById(id));
		if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
				== DownloadManager.STATUS_SUCCESSFUL) {
			String uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.parse(uri), "application/vnd.android.package-archive");
			// Needed because a receiver's context is not an Activity.
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(install);
		}
		cursor.close();
	}
}
