/*
 * Enumerates the possible origins of a scan request, with NONE as its own value.
 */
package com.zxing.activity;

/**
 * 扫描意图的来源
 * 
 */
enum IntentSource {

	NATIVE_APP_INTENT, PRODUCT_SEARCH_LINK, ZXING_LINK, NONE
}
