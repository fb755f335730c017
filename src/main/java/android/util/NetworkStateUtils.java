package android.util;

import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Builds the network state of the active network.
 */
public class NetworkStateUtils {
    /**
     * @return the disconnected state {@link NetworkState#DISCONNECTED} when info is null or not connected; otherwise the
     * network type with the first non-loopback IPv4 address of an interface that is up.
     */
    public static NetworkState fromNetworkInfo(NetworkInfo info) {
        // A null info counts as disconnected. So does one that exists but is still connecting.
        if (info == null || !info.isConnected()) {
            return NetworkState.DISCONNECTED;
        }
        return new NetworkState(info.getType(), localAddress());
    }

    private static InetAddress localAddress() {
        try {
            // Only an IPv4 address on an interface that is up and not loopback counts. The first
            // one in enumeration order wins.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address;
                    }
                }
            }
        } catch (Exception e) {
            // no address
        }
        // Any exception during the scan, or no match at all, gives null. A connected state can
        // therefore still carry a null address.
        return null;
    }
}
