/*
 * Stand-in for the Baidu location SDK's LocationClient. Instead of Baidu's positioning service it reports the
 * device's own fix: the newest last known location that Android's LocationManager holds (a test sets one
 * through Robolectric's ShadowLocationManager). The coordinates are passed on as the device gives them (no
 * conversion to Baidu's coordinate system). When the option asks for an address, it comes from Android's
 * Geocoder (its field geocoder; a test gives it answers through Robolectric's ShadowGeocoder). With no fix nothing
 * is reported.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context context;
    private final Geocoder geocoder;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
        this.geocoder = new Geocoder(context);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        // Listeners hear of the fix inside start(); Baidu's client reports fixes later,
        // asynchronously.
        requestLocation();
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * 请求一次定位，有定位结果时交给各监听器
     * @return 0 已请求；1 未启动
     */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        Location fix = lastKnownFix();
        // With no fix no listener is called; Baidu's client still calls them, with an error code
        // in getLocType.
        if (fix != null) {
            BDLocation location = toBDLocation(fix);
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
        return 0;
    }

    private Location lastKnownFix() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location fix;
            try {
                fix = manager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                fix = null;
            }
            if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                newest = fix;
            }
        }
        return newest;
    }

    private BDLocation toBDLocation(Location fix) {
        String addrStr = null;
        String city = null;
        if (option.isNeedAddress && Geocoder.isPresent()) {
            try {
                List<Address> addresses = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    addrStr = address.getAddressLine(0);
                    city = address.getLocality();
                }
            } catch (IOException e) {
                // 无法取得地址，只报经纬度
            }
        }
        return new BDLocation(fix.getLatitude(), fix.getLongitude(), addrStr, city);
    }
}
