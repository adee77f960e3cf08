/*
 * Passes only when the manifest requests both INTERNET and ACCESS_NETWORK_STATE and
 * BaseAdShowActivity resolves for the app. It reads its context from ContextHolder, so
 * ContextHolder.init must have run first.
 */
package mobi.oneway.sdk.core;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.Arrays;

import mobi.oneway.sdk.api.BaseAdShowActivity;
import mobi.oneway.sdk.common.ContextHolder;

/** The app's manifest asks for the permissions the SDK needs and declares its ad screen. */
public class RuntimeCheck {
    public static boolean passed() {
        Context context = ContextHolder.get();
        PackageManager manager = context.getPackageManager();
        try {
            String[] asked = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            return asked != null && Arrays.asList(asked).containsAll(Arrays.asList(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE))
                    && new Intent(context, BaseAdShowActivity.class).resolveActivity(manager) != null;
        } catch (PackageManager.NameNotFoundException error) {
            // A package that cannot be found counts as a failed check instead of an exception.
            return false;
        }
    }
}
