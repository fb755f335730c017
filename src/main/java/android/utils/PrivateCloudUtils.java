package android.utils;

/**
 * Holds the private-cloud address given at SDK init; private-cloud mode is on while an address is
 * set.
 */
public class PrivateCloudUtils {
    /**
     * Volatile so an address set at init is seen on every thread. Null or "" turns private-cloud
     * mode off.
     */
    private static volatile String privateCloudAddress;

    public static void setPrivateCloudAddress(String address) {
        privateCloudAddress = address;
    }

    public static String getPrivateCloudAddress() {
        return privateCloudAddress;
    }

    public static boolean isPrivateCloudMode() {
        return BaseUtils.isNotEmpty(privateCloudAddress);
    }
}
