/*
 * Lets the request proceed, then uses reflection on the Call to find its Connection and stores
 * that connection's local socket address. It tries three field layouts in order: a direct
 * connection field, a transmitter that holds one, or a retry interceptor's stream allocation. When
 * none of them yields a connection, the stored address keeps its previous value.
 */
package okhttp3;

import android.utils.ReflectUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.util.logging.Logger;

public class RealCallInterceptor implements Interceptor {

    private final String TAG = "RealCallInterceptor";
    private final Logger logger = Logger.getLogger(TAG);
    private InetAddress address;

    /**
     * Returns the address from the latest call that yielded a connection, or null before any call
     * has.
     */
    public InetAddress getAddress() {
        return address;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The lookup runs after proceed, because the call's connection is assigned while the chain
        // executes.
        Response response = chain.proceed(chain.request());
        Call call = chain.call();
        Connection connection = null;
        if (ReflectUtils.getField(call, "connection") != null) {
            logger.info("read local address from connection");
            connection = (Connection) ReflectUtils.getField(call, "connection");
        } else if (ReflectUtils.getField(call, "transmitter") != null) {
            logger.info("read local address from transmitter");
            Object transmitter = ReflectUtils.getField(call, "transmitter");
            connection = (Connection) ReflectUtils.getField(transmitter, "connection");
        } else if (ReflectUtils.getField(call, "retryAndFollowUpInterceptor") != null) {
            logger.info("read local address from retryAndFollowUpInterceptor");
            Object retryAndFollowUpInterceptor = ReflectUtils.getField(call, "retryAndFollowUpInterceptor");
            Object streamAllocation = ReflectUtils.getField(retryAndFollowUpInterceptor, "streamAllocation");
            if (streamAllocation != null) {
                connection = (Connection) ReflectUtils.getField(streamAllocation, "connection");
            }
        } else {
            logger.info("don't handle read local address");
        }
        if (connection != null) {
            address = connection.socket().getLocalAddress();
        }
        return response;
    }
}
