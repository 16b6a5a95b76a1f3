// Stand-in for the Baidu map SDK's BaiduMap: no rendering; keeps the map status, overlays, the location dot and
// the listeners. Every setMapStatus/animateMapStatus reports start/change/finish to the status listener on the
// main thread; onMapLoaded is called once after the MapView is attached. performMarkerClick lets a caller
// (e.g. a test) tap a marker.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.LocationClient;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	private final MapView view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final UiSettings uiSettings = new UiSettings();
	private final Projection projection = new Projection(this);
	private volatile MapStatus status;
	private MyLocationData locationData;
	private OnMarkerClickListener markerClickListener;
	private OnMapStatusChangeListener statusListener;
	private boolean loadedCalled;

	BaiduMap(MapView view) {
		this.view = view;
		BDLocation here = LocationClient.currentLocation();
		status = new MapStatus(new LatLng(here.getLatitude(), here.getLongitude()), 12f);
	}

	int width() {
		return view.getWidth();
	}

	int height() {
		return view.getHeight();
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setMapStatus(MapStatusUpdate update) {
		changeStatus(update);
	}

	public void animateMapStatus(MapStatusUpdate update) {
		// Does the same as setMapStatus: the status jumps at once, and the listener gets one
		// start, change and finish. In the Baidu SDK the map animates over time and reports change
		// repeatedly while it moves.
		changeStatus(update);
	}

	private void changeStatus(MapStatusUpdate update) {
		final MapStatus s;
		synchronized (this) {
			s = status = update.applyTo(status);
		}
		handler.post(new Runnable() {
			public void run() {
				OnMapStatusChangeListener l = statusListener;
				if (l != null) {
					l.onMapStatusChangeStart(s);
					l.onMapStatusChange(s);
					l.onMapStatusChangeFinish(s);
				}
			}
		});
	}

	/**
	 * This stub ignores the flag and draws no location layer. In the Baidu SDK this call switches
	 * that layer on, and location data is shown only while it is on.
	 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	public MyLocationData getLocationData() {
		return locationData;
	}

	/** Thread-safe: the app adds markers from worker threads. */
	public Overlay addOverlay(OverlayOptions options) {
		Overlay o = options.create(this);
		synchronized (overlays) {
			overlays.add(o);
		}
		return o;
	}

	void removeOverlay(Overlay o) {
		synchronized (overlays) {
			overlays.remove(o);
		}
	}

	public void clear() {
		synchronized (overlays) {
			overlays.clear();
		}
	}

	public List<Marker> getMarkers() {
		List<Marker> markers = new ArrayList<Marker>();
		synchronized (overlays) {
			for (Overlay o : overlays)
				if (o instanceof Marker)
					markers.add((Marker) o);
		}
		return markers;
	}

	public boolean performMarkerClick(Marker marker) {
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}

	/**
	 * Empty in this stub, so no window appears. In the Baidu SDK this call shows the window over
	 * the map.
	 */
	public void showInfoWindow(InfoWindow window) {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Projection getProjection() {
		return projection;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusListener = listener;
	}

	/** Calls back once, after the MapView is attached to a window. */
	public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
		if (callback == null)
			return;
		view.post(new Runnable() {
			public void run() {
				if (!loadedCalled) {
					loadedCalled = true;
					callback.onMapLoaded();
				}
			}
		});
	}
}
