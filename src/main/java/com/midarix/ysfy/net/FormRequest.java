/*
 * Posts jsonParam, serialized by Gson, as a JSON body to url plus methodName, with an
 * Authorization header built as "Bearer " plus token. Callers set token, methodName and the
 * parameters before commit, which calls request.
 */
package com.midarix.ysfy.net;

import android.content.Context;

import com.google.gson.Gson;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class FormRequest extends BaseRequest {
    public String token;
    public String path ;
    private RequestBody body;
    public static MediaType CONTENT_TYPE = MediaType.parse("application/json; charset=utf-8");
    private HashMap<String,?> jsonParam= new HashMap<>();

    public FormRequest(Context context) {
        super(context);
    }


    /**
     * Replaces the default empty map, which is serialized as {}.
     */
    public FormRequest setJsonParam(HashMap<String,?> jsonParam){
        this.jsonParam = jsonParam;
        return this;
    }

    @Override
    public Request request() {
        body = RequestBody.create(CONTENT_TYPE, new Gson().toJson(jsonParam));
        return new Request.Builder()
                .header("Authorization", "Bearer " + token)
                .url(url + methodName)
                .post(body).build();
    }


}
