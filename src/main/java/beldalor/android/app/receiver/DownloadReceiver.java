/*
 * Forwards a finished background-image download from DownloadService to a Handler, as a Message
 * whose Bundle holds "regionId" and "file".
 */
package beldalor.android.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import beldalor.android.app.service.DownloadService;
import beldalor.android.util.Util;

/**
 * 下载完毕Broadcast广播
 */
public class DownloadReceiver extends BroadcastReceiver {
	private Handler handler = null;
	
	public DownloadReceiver(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		int type = intent.getIntExtra(DownloadService.EXTRA_TYPE, 0);
		
		// Only a TYPE_DOWNLOAD_BACK completion is forwarded.
		if(DownloadService.DOWNLOAD_COMPLETE_ACTION.equals(action) && type == DownloadService.TYPE_DOWNLOAD_BACK) {
			int regionId = intent.getIntExtra(DownloadService.EXTRA_REGION_ID, 0);
			String file = intent.getStringExtra(DownloadService.EXTRA_SAVEAS);
			
			// Missing extras read as 0 or null, and such broadcasts are dropped. sendMessage only
			// queues the message, so the handler runs it on its own thread after onReceive
			// returns.
			if(regionId > 0 && !Util.isEmpty(file)) {
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putInt("regionId", regionId);
				b.putString("file", file);
				msg.setData(b);
				
				handler.sendMessage(msg);
			}
		}
	}
}
