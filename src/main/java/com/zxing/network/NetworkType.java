/*
 * Maps a network-type string to an enum value with case-sensitive matching. Both null and "nopass"
 * give NO_PASSWORD, and any unknown string throws IllegalArgumentException.
 */
package com.zxing.network;

/**
 * 网络类型
 * 
 */
enum NetworkType {

	WEP, WPA, NO_PASSWORD;

	static NetworkType forIntentValue(String networkTypeString) {
		if (networkTypeString == null) {
			return NO_PASSWORD;
		}
		if ("WPA".equals(networkTypeString)) {
			return WPA;
		}
		if ("WEP".equals(networkTypeString)) {
			return WEP;
		}
		if ("nopass".equals(networkTypeString)) {
			return NO_PASSWORD;
		}
		throw new IllegalArgumentException(networkTypeString);
	}
}
