/*
 * Stand-in for the NFCard reader activity of the xnfc library (com.sinpo.xnfc): no NFC card is read here.
 * It tells the page that asked (DFHPlugin's GET_CARD_SN, whose callback key comes in the intent) that there
 * is no card, and closes with RESULT_CANCELED.
 */
package com.sinpo.xnfc;

import android.app.Activity;
import android.os.Bundle;

import com.zalneno.smw.plugin.DFHPlugin;

import org.apache.cordova.CallbackContext;

public class NFCard extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallbackContext callback = DFHPlugin.retriveCallback(getIntent().getStringExtra(DFHPlugin.CALLBACK_KEY));
        if (callback != null) {
            callback.error("No card");
        }
        setResult(RESULT_CANCELED);
        finish();
    }
}
