/*
 * Receives a request's data on success, or a code and message on failure.
 */
package com.midarix.ysfy.net;

public interface IRequestCallBack {
    public void success(String  data);
    public void failure(int code, String  error);
}
