/*
 * Adds a "cap: true" header and a "capability" header to every request passing through. The
 * capability value is the JSON text stored by setCapability, so setCapability should be called
 * before requests are sent.
 */
package okhttp3;

import android.log.L;

import com.valvirex.util.JsonUtil;

import java.io.IOException;

/**
 * @brief okhttp设置头部
 */
public class WsHeaderInterceptor implements Interceptor {

    private static final String TAG = "WsHeaderInterceptor";

    private static final String key_cap = "cap";
    private static final String key_capability = "capability";
    private String capability;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        builder.addHeader(key_cap, "true")
               .addHeader(key_capability, capability);
        L.i(TAG, "send capability: " + capability);
        return chain.proceed(builder.build());
    }

    /**
     * The array is converted once here with JsonUtil, and every later request sends that same
     * string.
     */
    public void setCapability(Integer[] capability) {
        this.capability = JsonUtil.toJson(capability);
    }

}
