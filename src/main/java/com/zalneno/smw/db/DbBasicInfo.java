/*
 * Holds the provider authority and its base content URI; the provider's URI matcher registers its
 * paths under this authority.
 */
package com.zalneno.smw.db;

import android.net.Uri;

interface DbBasicInfo {

    public static interface Accounts {

        String AUTHORITY = "com.zalneno.mobile.dfhfz1.database.accounts";
        Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);
    }
}
