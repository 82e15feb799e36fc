/*
 * Asks for fine location permission when an instance is built, but only if GPS localization is
 * wanted, the device runs API 23 or later, and the permission is not yet held. The user's answer
 * comes back to the passed activity's onRequestPermissionsResult under request code 100.
 */
package pl.zenteno.android;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import unnamed.LogUtils;

public class PermissionConfigurator {

    private final static String TAG = LogUtils.makeLogTag(PermissionConfigurator.class.getSimpleName());

    @TargetApi(Build.VERSION_CODES.M)
    public PermissionConfigurator(@NonNull AppCompatActivity activity, boolean gpsLocalization){

        // Runtime permission requests exist only from API 23. Below that, or with gpsLocalization
        // false, the constructor does nothing.
        if(gpsLocalization && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
        {
            if(ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                LogUtils.logDebug(TAG,"no Location permissions granted, ask for it");

                activity.requestPermissions(
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION },
                        100);

            }


        }

    }

}
