package android.util;

import java.net.InetAddress;
import java.util.Objects;

/**
 * A network state handed to the call engine: the network type (a ConnectivityManager.TYPE_*
 * value, -1 for none) and the local address.
 */
public class NetworkState {
    /** The disconnected state. */
    public static final NetworkState DISCONNECTED = new NetworkState(-1, null);

    public final int type;
    public final InetAddress localAddress;

    public NetworkState(int type, InetAddress localAddress) {
        this.type = type;
        this.localAddress = localAddress;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NetworkState)) {
            return false;
        }
        NetworkState other = (NetworkState) o;
        // Equal type and equal address make equal states. A null address equals only another null
        // address, so every DISCONNECTED-like state compares equal.
        return type == other.type && Objects.equals(localAddress, other.localAddress);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, localAddress);
    }

    @Override
    public String toString() {
        // A null address prints as an empty string rather than "null".
        return "NetworkState{type=" + type + ", localAddress=" + (localAddress == null ? "" : localAddress.getHostAddress()) + "}";
    }
}
