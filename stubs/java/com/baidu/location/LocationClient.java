// Stand-in for the Baidu location SDK's LocationClient: after start() it delivers a fix to the registered
// listeners on the main thread, then again every scanSpan ms (when >= 1000) until stop(). The position comes
// from the system properties "ebang.location.x" (longitude) / "ebang.location.y" (latitude), default Zhengzhou.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	static final double DEFAULT_X = 113.727496;
	static final double DEFAULT_Y = 34.780368;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	private final Runnable tick = new Runnable() {
		public void run() {
			if (!started)
				return;
			deliver();
			if (option.getScanSpan() >= 1000)
				handler.postDelayed(this, option.getScanSpan());
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener))
			listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null)
			this.option = option;
	}

	public void start() {
		if (started)
			return;
		started = true;
		handler.post(tick);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(tick);
	}

	private void deliver() {
		BDLocation location = currentLocation();
		for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
			l.onReceiveLocation(location);
	}

	/** The configured device position, shared with the map search stand-ins. */
	public static BDLocation currentLocation() {
		// The address parts here are fixed whatever the coordinates; the Baidu SDK gives the
		// address of the actual fix.
		return new BDLocation(property("ebang.location.y", DEFAULT_Y), property("ebang.location.x", DEFAULT_X),
				40f, "河南省", "郑州市", "金水区", "花园路");
	}

	private static double property(String name, double def) {
		try {
			String v = System.getProperty(name);
			return v == null || v.trim().length() == 0 ? def : Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
