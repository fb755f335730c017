package okhttp3;

import android.utils.d;

import java.io.IOException;
import java.net.InetAddress;
import java.util.logging.Logger;

public class RealCallInterceptor implements Interceptor {

    private final String TAG = "RealCallInterceptor";
    private final Logger logger = Logger.getLogger(TAG);
    private InetAddress address;

    public InetAddress getAddress() {
        return address;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        Call call = chain.call();
        Connection connection = null;
        if (d.a(call, "connection") != null) {
            logger.info("read local address from connection");
            connection = (Connection) d.a(call, "connection");
        } else if (d.a(call, "transmitter") != null) {
            logger.info("read local address from transmitter");
            Object transmitter = d.a(call, "transmitter");
            connection = (Connection) d.a(transmitter, "connection");
        } else if (d.a(call, "retryAndFollowUpInterceptor") != null) {
            logger.info("read local address from retryAndFollowUpInterceptor");
            Object retryAndFollowUpInterceptor = d.a(call, "retryAndFollowUpInterceptor");
            Object streamAllocation = d.a(retryAndFollowUpInterceptor, "streamAllocation");
            if (streamAllocation != null) {
                connection = (Connection) d.a(streamAllocation, "connection");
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
