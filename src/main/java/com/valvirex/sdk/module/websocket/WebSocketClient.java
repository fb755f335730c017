/*
 * Tracks a websocket's state in three atomic flags and turns connection events into immediate or
 * delayed messages on the handler. connect() marks the client as connecting and passes the URI to
 * the transport. onConnected() clears the retry count and arms message 1 after 10 s.
 * sendKeepAlive() pings and re-arms messages 2 and 1, and checkKeepAlive() reports a timeout while
 * a pong is still outstanding. onDisconnected() either accepts a requested close or schedules
 * message 4 with a growing delay, and reconnect() reuses the stored URI. The transport writes and
 * closes through writeBytes() and closeSocket(), which use the socket given to onSocketCreated().
 */
package com.valvirex.sdk.module.websocket;

import android.log.L;
import android.os.Message;

import com.valvirex.sdk.event.LooperHandler;
import com.valvirex.ws.SocketHandler;
import com.valvirex.ws.WebSocketConnection;
import com.valvirex.ws.WebSocketEventHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URI;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Bridges a WebSocketConnection to a LooperHandler: every connection event is turned into a
 * handler message by "what" code (1, 2 and 4 are timers; 3, 5 and 6 are notifications).
 */
public class WebSocketClient implements WebSocketEventHandler, SocketHandler {

    private static final String TAG = "WebSocketClient";
    private WebSocketConnection transport;
    private AtomicBoolean connected = new AtomicBoolean(false);//websocket连接是否连接上
    private AtomicBoolean connecting = new AtomicBoolean(false);//是否连接中
    /**
     * Starts true, so reconnect() does nothing until connect() has been called; disconnect() sets
     * it back to true, which stops a later reconnect() from opening a connection.
     */
    private AtomicBoolean disconnectRequested = new AtomicBoolean(true);
    /**
     * Set again by each sendKeepAlive() and cleared only by a pong that arrives in time;
     * checkKeepAlive() reads it.
     */
    private boolean awaitingPong = true;
    /**
     * Zero means no drop since the last onConnected(); it selects the backoff in retryDelay().
     */
    private int retryCount = 0;
    /**
     * Time of the last ping in milliseconds; onPong() accepts a pong only within 25000 ms of it.
     */
    private long lastPingTime = 0;
    /**
     * Socket handed over through onSocketCreated(); closeSocket() sets it back to null.
     */
    private Socket socket = null;
    private URI uri;

    private LooperHandler handler;

    public WebSocketClient(LooperHandler handler) {
        this.handler = handler;
        this.transport = new WebSocketConnection();
        // Registers this object with the transport so the transport can call onSocketCreated(),
        // writeBytes() and closeSocket() here.
        this.transport.setSocketHandler(this);
    }

    public boolean isConnected() {
        return this.connected.get();
    }

    public void reconnect(){
        // Needs a stored URI and no requested disconnect; connect() then decides again whether a
        // connection is opened.
        if(uri != null && !disconnectRequested.get()){
            connect(this.uri);
        }
    }

    public void disconnect(){
        this.disconnectRequested.set(true);
        // Drops any pending retry, so a message 4 armed by onDisconnected() is not delivered after
        // this call.
        handler.removeMessages(4);
        connected.set(false);
        connecting.set(false);
        if(null != transport){
            transport.disconnect();
        }
    }

    public void onConnected(){
        retryCount = 0;
        handler.removeMessages(4);
        connected.set(true);
        connecting.set(false);
        Message msg = Message.obtain();
        msg.what = 1;
        // Removing first leaves a single pending message 1, so repeated connects do not stack
        // timers.
        handler.removeMessages(msg.what);
        handler.sendMessageDelayed(msg, 10000);

    }

    public boolean connect(URI uri){
        // True only for a non-null URI that differs from the stored one, and it lets the connect
        // go ahead even while connected or connecting. Example: while connected to A, connect(B)
        // opens B; connect(A) while still connecting to A is ignored and returns false.
        boolean connectionRequired = uri != null && !uri.equals(this.uri);
        boolean needConnect = !isConnected() && !connecting.get();
        disconnectRequested.set(false);//主动断开时设为 true, 发起连接时设为 false

        if(uri != null && !uri.equals(this.uri)){
            this.uri = uri;
        }
        if(uri != null && (needConnect || connectionRequired)){
            connecting.set(true);
            transport.connect(this, uri, null);
            L.i(TAG, "trying to connect to websocket." + uri);
            return true;
        } else {
            L.i(TAG, "ignore this connect request , isWSActive:" + connected.get()
                    + ", isConnecting:" + connecting.get() + ", uri : " + uri);
            return false;
        }
    }

    public void sendKeepAlive(){
        if(this.connected.get()){
            // The timestamp and flag are set before the ping, so a pong that arrives at once is
            // measured against this ping.
            lastPingTime = System.currentTimeMillis();
            awaitingPong = true;
            transport.sendPing();//发送 ping

            handler.removeMessages(2);
            Message msg_keepalive = Message.obtain();
            msg_keepalive.what = 2;
            this.handler.sendMessageDelayed(msg_keepalive, 25000);//发完ping去设定25s自检

            // Message 1 is armed 5 s after message 2, and removing it first keeps one pending
            // copy.
            handler.removeMessages(1);
            Message msg = Message.obtain();
            msg.what = 1;
            this.handler.sendMessageDelayed(msg, 30000);//设定 30s 自检 websocket keepalive 状态
        }
    }

    public void checkKeepAlive(){
        // Reports only while a pong is still outstanding and the link is up; a pong within 25 s of
        // the ping suppresses the report.
        if(this.awaitingPong && this.connected.get() && null != this.handler){
            Message msg = Message.obtain();
            msg.what = 3;
            msg.obj = "websocket keep-alive timeout";
            this.handler.sendMessage(msg);
        }
    }

    public void onDisconnected(){
        // A requested disconnect only clears the state; no retry is armed.
        if(this.disconnectRequested.get()){
            L.i(TAG, "disconnect succeed");
            handler.removeMessages(4);
            this.connected.set(false);
            connecting.set(false);
        } else if(!isConnected() && !connecting.get()){
            L.i(TAG, "DISCONNECTED is received when I am in DISCONNECTED");
        } else {
            L.i(TAG, "WEB_SOCKET_DISCONNECTED received!");
            this.connected.set(false);
            connecting.set(false);

            //retryCount 在 1 到 4 之间循环，onConnected 时重置为 0
            retryCount = ( retryCount % 4 ) + 1;
            // Example: the first drop after a connect gives retryCount 1 and a 2000 ms delay; the
            // following drops give 5000, 10000 and 20000, then 2000 again.
            long delay = retryDelay(retryCount) ;
            L.i(TAG, "delay " + delay + "s to retry connect websocket");
            handler.removeMessages(4);
            this.handler.sendEmptyMessageDelayed(4, delay);
        }
    }

    /**
     * 发送文字给 websocket server
     * @param msg
     */
    public void sendText(String msg){
        L.i(TAG, "sendText " + msg);
        // A newline is appended to every text message sent.
        this.transport.sendTextMessage(msg + "\n");
    }

    @Override
    public void onClosing(int statusCode, String reasonString) {

    }

    /**
     * 保存 websocket 使用的 socket
     */
    @Override
    public void onSocketCreated(Socket socket) {
        this.socket = socket;
    }

    /**
     * 将数据写到 socket
     * @param data
     */
    @Override
    public void writeBytes(byte[] data) {
        // Reads the field once into a local, so a closeSocket() that nulls the field cannot cause
        // a null dereference between the check and the write.
        Socket socket = this.socket;
        if(null != socket){
            try {
                OutputStream out = socket.getOutputStream();
                out.write(data);
                out.flush();
            } catch (IOException e){
                // Write failures are only logged; the caller gets no signal.
                L.e(TAG, "write message failed!", e);
            }
        }
    }

    @Override
    public void onCloseFrame(int code, byte[] reasonBytes) {

    }

    @Override
    public void closeSocket() {
        Socket socket = this.socket;
        if(null != socket){
            try {
                socket.close();
            } catch (IOException e){

            }
            // Cleared even when close() throws, because that exception is swallowed.
            this.socket = null;
        }
    }

    /**
     * 连接成功, 通知 sdk 端
     * @param ip
     */
    @Override
    public void onOpen(InetAddress ip) {
        Message msg = Message.obtain();
        msg.what = 5;
        this.handler.sendMessage(msg);
    }

    /**
     * 连接关闭, 通知 sdk 连接已断开
     * @param code
     * @param reason
     */
    @Override
    public void onClose(int code, String reason) {
        Message msg = Message.obtain();
        msg.what = 3;
        // Sent with no obj, unlike the keep-alive timeout message that also uses what 3.
        this.handler.sendMessage(msg);
    }

    @Override
    public void onError(int code, String reasonString) {

    }

    @Override
    public void onPong() {
        // A pong arriving more than 25000 ms after the last ping leaves awaitingPong set, so
        // checkKeepAlive() still reports the timeout.
        if(System.currentTimeMillis() - lastPingTime <= 25000){
            this.awaitingPong = false;
            L.i(TAG, "received Pong!");
        }
    }

    /**
     * 收到的文本消息, 通知给 sdk
     * @param message
     */
    @Override
    public void onTextMessage(String message) {
        // Null or empty text is dropped and not forwarded to the handler.
        if(message == null || message.isEmpty()){
            return;
        }
        L.i(TAG, "WhiteBoard--> recv text " + message);
        Message msg = Message.obtain();
        msg.what = 6;
        msg.obj = message;
        this.handler.sendMessage(msg);
    }

    /**
     * @param retryCount
     * @return 重连的时间
     */
    private long retryDelay(int retryCount){
        // Maps the retry count to seconds and returns milliseconds; counts outside 1 to 4 fall
        // back to 10 s. Example: 4 gives 20 * 1000 = 20000.
        int delay = 10;
        switch (retryCount){
            case 1:
                delay = 2;
                break;
            case 2:
                delay = 5;
                break;
            case 3:
                delay = 10;
                break;
            case 4:
                delay = 20;
                break;
            default:
                delay = 10;
                break;
        }
        return delay * 1000;
    }

}
