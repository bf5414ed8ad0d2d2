package tw.com.ixvalin.candyqueen2013b;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The bound service that Utility.beginService binds through the application context.
 */
public class CandyService extends Service {
	private final IBinder mBinder = new MyBinder();

	public class MyBinder extends Binder {
		public CandyService getService() {
			return CandyService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
}
