package bt.fsk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the HX POS SDK's background Bluetooth service (bt.fsk.BlueConnService), started by
 * HXPos.Start(MODE_BLUE_RUN_IN_SERVICE): it finds the bonded POS and connects BlueConn (the
 * simulated link), switching HXPos to Bluetooth; stopping the service closes the link.
 */
public class BlueConnService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new Thread() {
			public void run() {
				BlueConn c = BlueConn.getObj();
				if (!c.Connected() && c.findBondedPos() && c.StartConnect3())
					HXPos.setCommMode(HXPos.COMM_BLUE);
			}
		}.start();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		BlueConn.getObj().close();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
