/*
 * Reports the SDK extension version that fits the running Android release, or 0 when none applies.
 * On API 33 and up it asks for the ad services extension, and on API 31 and 32 for the extension
 * keyed by the S version code. Each query sits in a nested holder singleton that is reached only
 * after its version check passes.
 */
package app.compat;

import android.os.Build;
import android.os.ext.SdkExtensions;

public final class SdkExtensionVersions {
    public static final SdkExtensionVersions instance = new SdkExtensionVersions();

    private SdkExtensionVersions() {
    }

    public final int getApiExtensionVersion() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ExtensionV1000000Holder.instance.getExtensionVersion();
        }
        return 0;
    }

    public final int getLegacyExtensionVersion() {
        int sdkInt = Build.VERSION.SDK_INT;
        // S_V2 is API 32, so only 31 and 32 pass here, and 33 and later get 0 from this method.
        if (sdkInt == Build.VERSION_CODES.S || sdkInt == Build.VERSION_CODES.S_V2) {
            return ExtensionV31Holder.instance.getExtensionVersion();
        }
        return 0;
    }

    private static final class ExtensionV1000000Holder {
        public static final ExtensionV1000000Holder instance = new ExtensionV1000000Holder();

        private ExtensionV1000000Holder() {
        }

        public final int getExtensionVersion() {
            return SdkExtensions.getExtensionVersion(SdkExtensions.AD_SERVICES);
        }
    }

    private static final class ExtensionV31Holder {
        public static final ExtensionV31Holder instance = new ExtensionV31Holder();

        private ExtensionV31Holder() {
        }

        public final int getExtensionVersion() {
            return SdkExtensions.getExtensionVersion(Build.VERSION_CODES.S);
        }
    }
}
