/* Stand-in for the Baidu location SDK's BDLocationListener: what a LocationClient reports fixes to. */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);

    void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState);
}
