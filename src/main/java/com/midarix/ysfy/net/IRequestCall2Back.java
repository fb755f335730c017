/*
 * A callback that receives the envelope's msg as a token instead of its data.
 */
package com.midarix.ysfy.net;

public interface IRequestCall2Back extends IRequestCallBack{
    void getToken(String token);
}
