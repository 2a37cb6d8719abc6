/* Stand-in for play-services-location's LocationServices: the fused location API hands on to the framework LocationManager's GPS provider. */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static class FusedLocationProviderApi {
        private final Map<LocationListener, android.location.LocationListener> adapters = new HashMap<>();

        private static LocationManager manager(GoogleApiClient client) {
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }

        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
            android.location.LocationListener adapter = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }
            };
            adapters.put(listener, adapter);
            // Only the request's interval is used, and only the GPS provider is asked, unlike the
            // fused provider, which combines location sources and honours the request's priority.
            manager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0, adapter, Looper.getMainLooper());
        }

        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener adapter = adapters.remove(listener);
            if (adapter != null) manager(client).removeUpdates(adapter);
        }
    }
}
