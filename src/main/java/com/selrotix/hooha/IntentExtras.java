/*
 * Copies an intent's extras into a fresh Bundle. A null intent, or one with no extras, yields an
 * empty bundle, so callers never receive null.
 */
package com.selrotix.hooha;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class IntentExtras {
    public static Bundle extractBundle(Intent intent) {
        Bundle intentExtras = new Bundle();

        if (intent != null) {            
            // extract bundle
            if (intent.getExtras() != null) {
                intentExtras.putAll(intent.getExtras());
            }
            
            // extract uri
            Uri uri = intent.getParcelableExtra(Constants.IntentExtras.EXTRA_URI);
            // getParcelableExtra returns null when the Uri extra is absent, so the key is added
            // only when a Uri is present.
            if (uri != null) {
                intentExtras.putParcelable(Constants.IntentExtras.EXTRA_URI, uri);
            }
        }

        return intentExtras;
    }
}
