/*
 * Records a run from fused location fixes through three states: stop, tracking and pause.
 * startTracking resets every statistic, connects the GoogleApiClient and starts a one-second
 * Timer. Once the client connects, onConnected requests high-accuracy updates, and each fix
 * accepted while tracking goes through handleLocationChanged, which adds distance and updates
 * speed, altitude and the latitude/longitude bounds. The timer task counts duration and notifies
 * listeners on the Timer's own thread, while fixes arrive through the location callback, and both
 * write the same fields. Pause and resume only flip the state that both paths check, and
 * stopTracking cancels the timer and disconnects.
 */
package com.mivolin.gps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RouteTracker implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		LocationListener {

    public static final String TAG = RouteTracker.class.getSimpleName();

	/**
	 * These are the values of trackingState. startTracking needs STOP, pauseTracking needs
	 * TRACKING, resumeTracking needs PAUSE and stopTracking needs TRACKING or PAUSE; a call in the
	 * wrong state only logs a warning.
	 */
	public final static int STATE_STOP = 0;
	public final static int STATE_TRACKING = 1;
	public final static int STATE_PAUSE = 2;

    private Context context;
	private GoogleApiClient googleApiClient;
    private Timer timer;
	/**
	 * Asks for a fix every 2000 ms and accepts them as often as every 1000 ms, which is half that
	 * interval.
	 */
	public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 2 * 1000;
	public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;

    protected static final String REQUESTING_LOCATION_UPDATES_KEY = "requesting-location-updates-key";
    protected static final String LOCATION_KEY = "location-key";
    protected static final String LAST_UPDATED_TIME_STRING_KEY = "last-updated-time-string-key";

	protected LocationRequest locationRequest;

	/**
	 * The timer task and onLocationChanged both read this to decide whether a tick or a fix
	 * counts.
	 */
	private int trackingState = STATE_STOP;
    private List<RouteTrackerListener> listeners;

	/**
	 * Every fix accepted while tracking, in the order it arrived. It is null until the first
	 * startTracking, and each start replaces it with a new list.
	 */
	private List<Location> locations;

    /**
     * 跑步时长, 单位为秒
     */
    private long duration;

    /**
     * 跑步距离
     */
    private double distance;

	/**
	 * 当前速度
	 */
	private double speed;
	/**
	 * 平均速度
	 */
	private double averageSpeed;
	/**
	 * 最大速度
	 */
	private double topSpeed;

    /**
     * The first fix of the run. When it arrives it seeds the altitude and coordinate extremes,
     * replacing the zeros that startTracking wrote.
     */
    private Location firstLocation;

	/**
	 * The latest accepted fix, from which the next leg is measured. It is null at start, so the
	 * first fix adds no distance.
	 */
	private Location previousLocation;

	/**
	 * Sum of the altitudes of all accepted fixes; it is never divided by the number of fixes here.
	 */
	private double totalAltitude;
	/**
	 * 最低海拔
	 */
	private double minimumAltitude;
	/**
	 * 最高海拔
	 */
	private double maximumAltitude;
	/**
	 * 最高纬度
	 */
	private double maximumLatitude;
	/**
	 * 最低纬度
	 */
	private double minimumLatitude;
	/**
	 * 最低经度
	 */
	private double minimumLongitude;
	/**
	 * 最高经度
	 */
	private double maximumLongitude;

	/**
	 * Latitude/longitude pairs for the same fixes as locations, in the same order.
	 */
	private ArrayList<LatLng> points;

	/**
	 * Builds the client and the location request but does not connect, so nothing is tracked until
	 * startTracking.
	 */
	public RouteTracker(Context context) {
        this.context = context;

		init();

	}

	private void init() {
        listeners = new ArrayList<>();

        // Kick off the process of building a GoogleApiClient and requesting the LocationServices
        // API.
        googleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        createLocationRequest();

	}

    /**
     * Sets up the location request.
     */
	protected void createLocationRequest() {
		locationRequest = new LocationRequest();
        locationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        locationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	}

    protected void startLocationUpdates() {
        Log.d(TAG, "startLocationUpdates: ");
        // Either fine or coarse permission is enough. With neither, this only logs: no fixes
        // arrive and distance stays 0, while the timer still counts duration.
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "GRANTEDGRANTEDGRANTEDGRANTEDGRANTEDGRANTEDGRANTED");
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
        else {
            Log.d(TAG, "NOGRANTEDNOGRANTEDNOGRANTEDNOGRANTEDNOGRANTED");
        }
    }

    /**
     * Removes location updates from the FusedLocationApi.
     */
    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(
                googleApiClient,
                this
        );
	}

    /**
     * 开始跟踪
     */
    public void startTracking() {
		if (getTrackingState() != STATE_STOP) {
            Log.w(TAG, "RouteTracker NOT in STOP state!!!");
            return;
		}

		// The state is set before connect because onConnected, which runs once the asynchronous
		// connection completes, requests updates only in TRACKING.
		trackingState = STATE_TRACKING;
        googleApiClient.connect();
        locations = new ArrayList<>();
		points = new ArrayList<>();
        duration = 0;
        distance = 0;
		speed = 0;
		averageSpeed = 0;
		topSpeed = 0;
		previousLocation = null;
		firstLocation = null;

		totalAltitude = 0;
		// These zeros never take part in a min/max comparison, because the first fix overwrites
		// every extreme before comparing.
		minimumAltitude = 0;
		maximumAltitude = 0;
		maximumLatitude = 0;
		minimumLatitude = 0;
		minimumLongitude = 0;
		maximumLongitude = 0;

        if (timer != null) {
            try {
                timer.cancel();
                timer = null;
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        //定时器，1秒更新一次
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (getTrackingState() == STATE_TRACKING) {
                    duration++;
                    fireListeners();
                }
            }
        };
        // With a delay of 0 the first tick runs at once, so duration is 1 right after start and
        // about 11 after ten more seconds. Ticks during a pause neither count nor notify
        // listeners.
        timer.schedule(task, 0, 1000);
	}

    /**
     * 暂停跟踪
     */
    public void pauseTracking() {
		if (getTrackingState() != STATE_TRACKING) {
            Log.w(TAG, "RouteTracker NOT in TRACKING state!!!");
            return;
		}

        // Only the state changes. The timer and the location client keep running, but ticks stop
        // counting and onLocationChanged drops fixes.
        trackingState = STATE_PAUSE;
	}

    /**
     * 恢复跟踪
     */
    public void resumeTracking() {
		if (getTrackingState() != STATE_PAUSE) {
            Log.w(TAG, "RouteTracker NOT in PAUSE state!!!");
            return;
		}

        trackingState = STATE_TRACKING;
        // the way gone while paused is not counted: the next fix starts a new leg
        previousLocation = null;
	}

    /**
     * 结束
     */
    public void stopTracking() {
		if (getTrackingState() != STATE_TRACKING && getTrackingState() != STATE_PAUSE) {
            Log.w(TAG, "RouteTracker NOT in TRACKING or PAUSE state!!!");
            return;
		}

        // The state is set first, so the tracker ends in STOP even if cancelling or disconnecting
        // throws into the catch below.
        trackingState = STATE_STOP;
        try {
            // timer is not null here, because TRACKING or PAUSE can only be reached through
            // startTracking, which creates it.
            timer.cancel();
            // Updates are removed only on a connected client. disconnect runs either way, and a
            // later startTracking connects again.
            if (googleApiClient.isConnected()) stopLocationUpdates();
            googleApiClient.disconnect();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
	}

    public void onDestroy() {
        try {
            // Only the listener list is emptied; the timer and the client are left to
            // stopTracking.
            listeners.clear();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs on the Timer thread once per counted second. Each listener gets the latest fix, or null
     * before the first fix and after a resume until the next fix arrives.
     */
    private void fireListeners() {
        for (RouteTrackerListener listener : getListeners()) {
            listener.trackingUpdate(this, previousLocation);
		}
	}

    /**
     * Example: fix A, then B 30 m from A, then C 800 m from B gives a distance of 30, because the
     * 800 m leg is over 500 and counts as 0. C still becomes previousLocation, so the next leg is
     * measured from C.
     */
    private void handleLocationChanged(Location currentLocation) {
        locations.add(currentLocation);
        Log.d(TAG, "handleLocationChanged: latlng: " + currentLocation.getLatitude() + ", \t" + currentLocation.getLongitude());
		points.add(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));

        // distance
		double d = 0;
		if (firstLocation == null) {
			firstLocation = currentLocation;
			minimumLatitude = maximumLatitude = currentLocation.getLatitude();
			minimumLongitude = maximumLongitude = currentLocation.getLongitude();
			minimumAltitude = maximumAltitude = currentLocation.getAltitude();
		}

		if (previousLocation != null) {
			d = currentLocation.distanceTo(previousLocation);
			// A leg longer than 500 m between two fixes is treated as a jump and adds nothing.
			if(d > 500){
				d = 0;
			}
		}

        Log.d(TAG, "handleLocationChanged: d: " + d);
		distance += d;
        Log.d(TAG, "handleLocationChanged: distance: " + distance);
		previousLocation = currentLocation;

		// speed
		speed = currentLocation.getSpeed();
		// The speed is the one the fix itself reports, not one derived from distance, and topSpeed
		// keeps the largest seen.
		if (speed > topSpeed) {
			topSpeed = speed;
		}
		// Metres of distance over seconds of duration: for example, 300 m after 120 ticks gives
		// 2.5. While duration is still 0, the previous average stays.
		if (duration > 0) {
			averageSpeed = distance / duration;
		}

		// altitude
		double altitude = currentLocation.getAltitude();
		totalAltitude += altitude;
		if (altitude < minimumAltitude) {
			minimumAltitude = altitude;
		}
		if (altitude > maximumAltitude) {
			maximumAltitude = altitude;
		}

        // latlng
		double lat = currentLocation.getLatitude();
		double lng = currentLocation.getLongitude();

		// Widens the route's bounding box. After the first fix seeds it, each comparison is
		// against real coordinates.
		if (lat > maximumLatitude) {
			maximumLatitude = lat;
		}
		if (lat < minimumLatitude) {
			minimumLatitude = lat;
		}
		if (lng < minimumLongitude) {
			minimumLongitude = lng;
		}
		if (lng > maximumLongitude) {
			maximumLongitude = lng;
		}
	}

	/**
	 * Nothing checks for duplicates, so a listener added twice is notified twice per tick.
	 */
	public void addListener(RouteTrackerListener listener) {
        listeners.add(listener);
	}

	public Context getContext() {
        return context;
	}

	/**
	 * Returns the live list, which is null before the first startTracking.
	 */
	public List<Location> getLocations() {
        return locations;
	}

	public List<RouteTrackerListener> getListeners() {
        return listeners;
	}

	public int getTrackingState() {
        return trackingState;
	}

	/**
	 * Metres, from Location.distanceTo summed over legs of 500 m or less.
	 */
	public double getDistance() {
        return distance;
	}

    /**
     * Seconds of tracking, counted as timer ticks that ran while the state was TRACKING.
     */
    public long getDuration() {
        return duration;
	}

	public double getSpeed() {
        return speed;
	}

	public double getAverageSpeed() {
        return averageSpeed;
	}

	public double getTopSpeed() {
        return topSpeed;
	}

	public Location getPreviousLocation() {
        return previousLocation;
	}

	public double getTotalAltitude() {
        return totalAltitude;
	}

	public double getMinimumAltitude() {
        return minimumAltitude;
	}

	public double getMaximumAltitude() {
        return maximumAltitude;
	}

	public double getMaximumLatitude() {
        return maximumLatitude;
	}

	public double getMinimumLatitude() {
        return minimumLatitude;
	}

	public double getMinimumLongitude() {
        return minimumLongitude;
	}

	public double getMaximumLongitude() {
        return maximumLongitude;
	}

	public Location getFirstLocation() {
        return firstLocation;
	}

	public ArrayList<LatLng> getPoints() {
        return points;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.d(TAG, "onConnected: " + getTrackingState());
        // Updates are requested only while TRACKING, so a connection that completes after
        // stopTracking requests nothing.
        if (getTrackingState() == STATE_TRACKING) {
            startLocationUpdates();
        }
    }

	@Override
	public void onConnectionSuspended(int cause) {
        Log.d(TAG, "googleApiClient Connection suspended: " + cause);
        // Reconnects at once; onConnected then requests updates again if the state is TRACKING.
        googleApiClient.connect();
    }

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Refer to the javadoc for ConnectionResult to see what error codes might be returned in
        // onConnectionFailed.
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
    }

	@Override
	public void onLocationChanged(Location location) {
        Log.d(TAG, "onLocationChanged: " + location.getLatitude() + ", " + location.getLongitude());
        // Fixes that arrive during PAUSE or STOP are dropped, so a pause adds no distance, speed
        // or bounds.
        if (location != null && getTrackingState() == STATE_TRACKING) {
            handleLocationChanged(location);
		}
	}
}
