/*
 * Base for HTTP calls made with OkHttp: a subclass builds the Request, commit sends it
 * asynchronously, and the outcome reaches an IRequestCallBack on the UI thread of the Activity
 * passed in. Unless dataResource is set, the body is parsed as a JSON envelope, and its isSuccess,
 * msg and dtData fields decide between success and failure. The result, msg and data fields are
 * shared between the network callback and the posted Runnables, and each response overwrites them.
 * Set the callback with requestCallBack before calling commit.
 */
package com.midarix.ysfy.net;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract  class BaseRequest {
    public static final String GET = "get";
    public static final String POST = "post";
    protected  String key ="PLACEHOLDER_KEY0";
    /**
     * The base URL comes from the ysfy.liveService system property and falls back to a fixed
     * default; subclasses append methodName to it.
     */
    public String url=System.getProperty("ysfy.liveService", "http://203.0.113.10:21111/live-service/");
    public String methodName ="";
    public boolean isMachineCode = true;
    Context context;
    public String requestType = POST;
    /**
     * When true, the raw body goes to success untouched, and only the HTTP status is checked.
     */
    public boolean dataResource = false;

    String data= "";
    OkHttpClient.Builder builder;
    OkHttpClient client;
    /**
     * The context must be an Activity, because commit casts it both to post results on its UI
     * thread and to drop results once it is finishing. Each instance builds its own client with a
     * 45 s connect timeout and 30 s read and write timeouts.
     */
    public BaseRequest(Context context) {
        this.context = context;
        builder = new OkHttpClient().newBuilder();
        builder.connectTimeout(45, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        client = builder.build();
    }
    IRequestCallBack iRequestCallBack;
    String result;
    String msg = "";
    public void commit() {
        client.newCall(request()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures are reported as code -1 with an empty message, and nothing is
                // delivered if the Activity is finishing.
                if (((Activity) context).isFinishing()) {
                    return;
                }
                if (iRequestCallBack != null) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iRequestCallBack.failure(-1, "");
                        }

                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The response is closed here because its body will not be read on this path, and
                // closing it releases the connection.
                if (((Activity) context).isFinishing()) {
                    response.close();
                    return;
                }

                String url =response.request().url().toString();
                System.out.println("url---->" +url);
                // string() consumes and closes the body, so it can be read only once; the text is
                // kept in result for the Runnables below.
                result = response.body().string();
                System.out.println(result);
                if(dataResource)
                {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!response.isSuccessful()) {
                                iRequestCallBack.failure(response.code(), "");
                                return;
                            }
                            iRequestCallBack.success(result);

                        }

                    });
                    return;
                }

                boolean isSuccess = false;
               msg ="";

                // An empty body fails with code 200 and the msg that was just reset to "".
                if(TextUtils.isEmpty(result))
                {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iRequestCallBack.failure(200, msg);
                        }
                    });
                    return;
                }

                JSONObject jsonObject;
                // A body that is not a JSON object is reported as failure -1, before any envelope
                // field is read.
                try {
                    jsonObject = new JSONObject(result);
                }catch (Exception e){
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iRequestCallBack.failure(-1, "Data interface exception");
                        }
                    });

                    return;
                }

                try {
                    // A missing or null isSuccess leaves the flag false, so that envelope takes
                    // the failure branch.
                    if(!jsonObject.isNull("isSuccess")){
                        isSuccess = jsonObject.getBoolean("isSuccess");
                    }

                    // data is reset so that an earlier response's dtData is not delivered again
                    // when this one lacks it.
                    data ="";
                    if (isSuccess) {

                        if(!jsonObject.isNull("msg")){
                            msg = jsonObject.getString("msg");
                        }

                        // For example, {"isSuccess":true,"msg":"m","dtData":"d"} delivers "d" to
                        // success, or "m" to getToken when the callback is an IRequestCall2Back.
                        if(!jsonObject.isNull("dtData")){
                            data = jsonObject.getString("dtData");
                        }
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(iRequestCallBack == null) return;
                                if(iRequestCallBack instanceof IRequestCall2Back){
                                    ((IRequestCall2Back) iRequestCallBack).getToken(msg);
                                }else {
                                    iRequestCallBack.success(data);
                                }
                            }

                        });

                    } else {

                        // The server's msg, or "" when it is absent, is passed to failure with
                        // code -1.
                        if(!jsonObject.isNull("msg")){
                            msg = jsonObject.getString("msg");
                        }

                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                iRequestCallBack.failure(-1, msg);
                            }

                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iRequestCallBack.failure(-1, "Data interface exception");
                        }
                    });
                }

            }

        });
    }


    /**
     * Returns this, so requestCallBack(...).commit() can be chained.
     */
    public BaseRequest requestCallBack(IRequestCallBack callCack) {
        this.iRequestCallBack = callCack;
        return  this;
    }

    public  abstract  Request request() ;




}
