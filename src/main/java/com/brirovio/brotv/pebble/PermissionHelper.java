/*
 * Passes the outcome of a runtime permission request to a single registered callback, through one
 * shared instance created from the first context given. Only request code 0 is handled, and its
 * first grant result decides between onPermissionGranted and onPermissionDenied.
 */
package com.brirovio.brotv.pebble;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionHelper {

    private static PermissionHelper instance;

    private Context context;

    private PermissionCallback callback;


    public static PermissionHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PermissionHelper(context);
        }

        return instance;
    }


    private PermissionHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Replaces any earlier callback; with none set, results are dropped.
     */
    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 0: {
                // An empty result array, as from an interrupted request, counts as denied. Results
                // after the first are ignored.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (callback != null) {
                        callback.onPermissionGranted();
                    }
                } else {
                    if (callback != null) {
                        callback.onPermissionDenied();
                    }
                }
                return;
            }
        }
    }


    public interface PermissionCallback {

        public void onPermissionGranted();

        public void onPermissionDenied();

    }

}
