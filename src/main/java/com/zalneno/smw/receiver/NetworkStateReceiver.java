/*
 * Tracks whether the device is on Wi-Fi, mobile data or neither, and tells registered observers
 * when that state changes. The owner hooks it to connectivity broadcasts with registerReceiver.
 * Each broadcast re-reads the active network and, only when the mapped value differs from the
 * cached mNetworkType, pushes the new value to a snapshot of the observers. Every access to the
 * observer list locks on the list itself.
 */
package com.zalneno.smw.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.ArrayList;

public class NetworkStateReceiver extends BroadcastReceiver {
    private static final String TAG = "NetworkStateReceiver";

    public static final int NETWORK_DISCONNECTED = 0;
    public static final int NET_WIFI_CONNECTED = 1;
    public static final int NET_MOBILE_CONNECTED = 2;

    private Context mContext;
    private boolean mHasRegistered;
    private ArrayList<NetworkObserver> mObservers = new ArrayList<NetworkObserver>();
    /**
     * Last state seen; it stays NETWORK_DISCONNECTED when the constructor got a null context.
     */
    private int mNetworkType = NETWORK_DISCONNECTED;

    public NetworkStateReceiver(Context context) {
        if (context == null) {
            Log.w(TAG, "Could not get connectivity service without context");
        } else {
            mContext = context.getApplicationContext();
            mNetworkType = getNetworkType();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int networkType = getNetworkType();
        // Repeated broadcasts with the same state, such as two in a row while on Wi-Fi, notify
        // nobody.
        if (networkType != mNetworkType) {
            mNetworkType = networkType;
            // Observers are copied under the lock and called outside it, so a callback that
            // registers or unregisters an observer does not change the list being walked.
            NetworkObserver[] objs = null;
            synchronized (mObservers) {
                if (mObservers.size() > 0) {
                    objs = new NetworkObserver[mObservers.size()];
                    mObservers.toArray(objs);
                }
            }

            if (objs != null) {
                for (NetworkObserver obj : objs) {
                    obj.onNetworkChanged(mNetworkType);
                }
            }
        }
    }

    public boolean isAvailable() {
        return mNetworkType != NETWORK_DISCONNECTED;
    }

    public void registerNetworkObserver(NetworkObserver obj) {
        synchronized (mObservers) {
            mObservers.add(obj);
        }
    }

    public boolean unregisterNetworkObserver(NetworkObserver obj) {
        synchronized (mObservers) {
            return mObservers.remove(obj);
        }
    }

    public boolean registerReceiver() {
        if (mContext == null) {
            Log.w(TAG, "Could not get register receiver without context");
            return false;
        }

        // The flag stops a second call from registering this receiver twice; that call still
        // returns true.
        if (!mHasRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mContext.registerReceiver(this, filter);
            mHasRegistered = true;
        }

        return true;
    }

    public void unRegisterReceiver() {
        if (mContext == null) {
            Log.w(TAG, "Could not get unregister receiver without context");
            return;
        }

        if (mHasRegistered) {
            mContext.unregisterReceiver(this);
            mHasRegistered = false;
        }
    }

    public int getNetworkType() {
        int networkType = NETWORK_DISCONNECTED;

        ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

        if (networkInfo != null) {
            // Only mobile and Wi-Fi are recognised; any other active network type maps to
            // NETWORK_DISCONNECTED, and so does having no active network.
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    networkType = NET_MOBILE_CONNECTED;
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    networkType = NET_WIFI_CONNECTED;
                    break;

                default:
                    break;
            }
        }

        return networkType;
    }

    public interface NetworkObserver {
        void onNetworkChanged(int networkType);
    }
}
