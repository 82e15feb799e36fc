/*
 * Detects the installed services once through init and keeps the result in the static current
 * field, which ProviderSelector reads through isHmsAvailable. Until init runs, current is NONE and
 * the Google branches are taken.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

/** Which mobile services the device has: Google's, Huawei's or none. */
public final class MobileServices {
    public static final MobileServices INSTANCE = new MobileServices();
    public static Provider current = Provider.NONE;

    public enum Provider {
        GMS, HMS, NONE;

        /**
         * True for GMS and HMS alike.
         */
        public boolean isAvailable() {
            return this != NONE;
        }
    }

    private MobileServices() {
    }

    /** Google services win when both are installed. */
    public void init(Context context) {
        if (isInstalled(context, "com.google.android.gms")) {
            current = Provider.GMS;
        } else if (isInstalled(context, "com.huawei.hwid")) {
            current = Provider.HMS;
        } else {
            current = Provider.NONE;
        }
    }

    public boolean isHmsAvailable() {
        return current == Provider.HMS;
    }

    private static boolean isInstalled(Context context, String packageName) {
        // getPackageInfo throws NameNotFoundException for an absent package, and that becomes
        // false.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
