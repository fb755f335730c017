package android.util;

import java.net.InetAddress;
import java.util.Objects;

/**
 * A network state handed to the call engine: the network type (a ConnectivityManager.TYPE_*
 * value, -1 for none) and the local address.
 */
public class a {
    /** The disconnected state. */
    public static final a a = new a(-1, null);

    public final int b;
    public final InetAddress c;

    public a(int type, InetAddress localAddress) {
        this.b = type;
        this.c = localAddress;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof a)) {
            return false;
        }
        a other = (a) o;
        return b == other.b && Objects.equals(c, other.c);
    }

    @Override
    public int hashCode() {
        return Objects.hash(b, c);
    }

    @Override
    public String toString() {
        return "NetworkState{type=" + b + ", localAddress=" + (c == null ? "" : c.getHostAddress()) + "}";
    }
}
