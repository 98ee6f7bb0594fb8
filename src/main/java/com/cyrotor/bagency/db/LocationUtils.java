/*
 * Each getter runs its own lookup, reading the cached fixes of the providers at the moment of the
 * call. The lookup compares the last known fix of every enabled provider and keeps the one with
 * the latest time, without asking for a new fix.
 */
package com.cyrotor.bagency.db;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known position, in decimal degrees as text; "" when none is known (or the
 * location permission is not granted).
 */
public class LocationUtils {

    public static String getLatitude(Context context) {
        Location location = getLastKnownLocation(context);
        // The degrees are plain double text, so for example 31.2304 gives "31.2304".
        return location == null ? "" : String.valueOf(location.getLatitude());
    }

    public static String getLongitude(Context context) {
        Location location = getLastKnownLocation(context);
        return location == null ? "" : String.valueOf(location.getLongitude());
    }

    // the newest fix among the enabled providers
    private static Location getLastKnownLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                // Only a strictly newer fix replaces the current one, so on equal times the
                // provider met first stays.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // no location permission
        }
        return best;
    }
}
