/*
 * Runs the white board annotation websocket for a shared resource. handleShareMessage parses a
 * share message on the io scheduler, connects or disconnects the socket based on its reason and
 * action, and posts the result to the router on the main thread as code 15002 or 15003. Socket
 * events and outgoing texts are handled on a background LooperHandler thread by HandlerCallback:
 * on connect it sends either an open request or a sync request. Pen messages (type 1) are batched
 * and sent as code 15005, and every other message goes out as 15001. openPending is set on the io
 * thread and read and cleared on the handler thread.
 */
package com.valvirex.sdk.module.websocket;

import android.log.L;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.valvirex.sdk.event.LooperHandler;
import com.valvirex.sdk.event.SDKObserver;
import com.valvirex.sdk.model.BaseMessage;
import com.valvirex.sdk.model.PageListMessage;
import com.valvirex.sdk.model.ResourceShareStartData;
import com.valvirex.sdk.model.WhiteBoardOpMessage;
import com.valvirex.util.JsonUtil;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WhiteBoardManager {

    private WebSocketClient annotationWs;
    private ResourceShareStartData shareData;
    private LooperHandler handler;
    /**
     * Pen messages waiting to be flushed, filled on the handler thread. It is replaced, not
     * cleared, on each flush.
     */
    private ArrayList<String> pendingMessages;
    /**
     * The url last passed to connectAnnotationWs. It is null at first and "" after
     * disconnectAnnotationWs.
     */
    private String wsUrl;
    /**
     * True while an open request must be sent on the next connection. requestOpen sets it, and
     * connectWhiteBoard or onConnected clear it after sending.
     */
    private boolean openPending = false;

    public WhiteBoardManager(){
        // The websocket client is built on this same handler, and HandlerCallback handles the
        // codes processed on that thread.
        handler = LooperHandler.create("white board handler thread", Process.THREAD_PRIORITY_BACKGROUND, new HandlerCallback());
        annotationWs = new WebSocketClient(handler);
        pendingMessages = new ArrayList<>();
    }

    /**
     * Handles a white board share message.
     *
     * @param uid           uid appended to the white board url
     * @param json          message with callIndex, whiteboardData and whiteboardReason
     * @param whiteBoardUrl host from the server config that replaces the one in the url
     */
    public void handleShareMessage(final String uid, String json, final String whiteBoardUrl){
        Observable<String> shareMessage = Observable.just(json);
        // Parsing and the connect or disconnect decision run on the io scheduler, and only the
        // final result moves to the main thread.
        shareMessage.subscribeOn(Schedulers.io()).map(new Function<String, Map<String, String>>() {
            @Override
            public Map<String, String> apply(String o) throws Exception {
                return JsonUtil.toObject(o, new TypeToken<Map<String, String>>() {}.getType());
            }
        }).filter(new Predicate<Map<String, String>>() {
            @Override
            public boolean test(Map<String, String> map) throws Exception {
                // A null or empty map ends the stream with no emission, so neither consumer runs
                // and nothing is sent to the router.
                return map != null && !map.isEmpty();
            }
        }).flatMap(new Function<Map<String, String>, ObservableSource<ResourceShareStartData>>() {
            @Override
            public ObservableSource<ResourceShareStartData> apply(Map<String, String> map) throws Exception {
                String callIndex = map.get("callIndex");
                String data = map.get("whiteboardData");
                String reason  = map.get("whiteboardReason");
                L.i("WhiteBoard--" + " [callIndex]: " + callIndex + "[whiteboardData]: " + data + "[reason]: " + reason);
                shareData  = JsonUtil.toObject(data,ResourceShareStartData.class);
                // Compared ignoring case. Any other reason disconnects, sends 15003, and ends in
                // the error consumer, which only logs it.
                if(!"STATE:200".equalsIgnoreCase(reason)) {
                    annotationWs.disconnect();
                    Message msg = Message.obtain();
                    msg.what = 15003;
                    SDKObserver.getInstance().sendToRouter(msg);
                    return Observable.error(new Exception());
                }else if("start".equals(shareData.getAction())) {
                    // openPending is set here, on the io thread, before connecting, so both a new
                    // connection and one already open to the same url send the open request.
                    requestOpen();
                    connectWhiteBoard(uid, shareData, whiteBoardUrl);
                }else if("stop".equals(shareData.getAction())) {
                    // After a stop, the main-thread consumer also sends 15003 and disconnects
                    // again, because the action is not "start".
                    annotationWs.disconnect();
                }
                return Observable.just(shareData);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ResourceShareStartData>() {
            @Override
            public void accept(ResourceShareStartData resourceShareStartData) throws Exception {
                handleResult(resourceShareStartData);
            }

            public void handleResult(ResourceShareStartData share) {
                // Only action "start" gives 15002. Stop and any other action give 15003 and a
                // disconnect.
                if(share != null && !TextUtils.isEmpty(share.getAction()) && "start".equals(share.getAction())) {
                    Message msg = Message.obtain();
                    msg.what = 15002;
                    SDKObserver.getInstance().sendToRouter(msg);
                }else {
                    Message msg = Message.obtain();
                    msg.what = 15003;
                    SDKObserver.getInstance().sendToRouter(msg);
                    annotationWs.disconnect();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                logError(throwable);
            }

            public void logError(Throwable e) {
                L.i("WhiteBoard" + " get Error: " + e.getMessage());
            }
        });
    }

    public boolean isAnnotationWsActive() {
        L.i("ShareModule", "isAnnotationWsActive:" + annotationWs.isConnected());
        // Asks the client a second time, so the logged value and the returned value come from
        // separate checks.
        return annotationWs.isConnected();
    }

    /**
     * @param url url
     * @return true if the url equals the one last used for connecting
     */
    public boolean isSameWsUrl(String url) {
        L.i("ShareModule", "isSameWsUrl, param url:" + url + ", wsUrl:" + wsUrl);
        return TextUtils.equals(url, wsUrl);
    }

    public void connectAnnotationWs(String url) {
        L.i("ShareModule", "connectAnnotationWs: " + url + " ,isAnnotationWsActive: " + isAnnotationWsActive());
        // When already connected to the same url, no new socket is opened; onOpen(null) replays
        // the open event on the existing one.
        if (isAnnotationWsActive() && isSameWsUrl(url)) {
            annotationWs.onOpen(null);
        } else {
            wsUrl = url;
            annotationWs.connect(URI.create(url));
        }
    }

    public void disconnectAnnotationWs() {
        L.i("ShareModule", "disconnectAnnotationWs");
        // With wsUrl reset to "", isSameWsUrl is false for any non-empty url, so the next
        // connectAnnotationWs opens a new socket.
        wsUrl = "";
        if (annotationWs.isConnected()) {
            annotationWs.disconnect();
        }
    }

    /**
     * Builds the white board url, replacing its host with the configured one, and connects to it.
     */
    private void connectWhiteBoard(String uid, ResourceShareStartData data, String whiteBoardUrl) {
        if (data.getUrl() == null || data.getUrl().isEmpty()) {
            return;
        }
        StringBuilder wbUrl = new StringBuilder();
        wbUrl.append(data.getUrl()).append("&uid=").append(uid);
        String origin = wbUrl.toString();
        // The host is replaced only when the url has both "://" and "/sharing/" and a configured
        // host is given.
        if(origin.contains("://") && origin.contains("/sharing/") && !TextUtils.isEmpty(whiteBoardUrl)) {
            L.i("origin white board url: " + origin);
            L.i("server config whiteBoardUrl: " + whiteBoardUrl);
            String domain = origin.substring(origin.indexOf("://") + 3, origin.indexOf("/sharing/"));
            String finalDomain = whiteBoardUrl;
            // If the old host has a port and the configured one has none, the old port is kept.
            // For example, "host:8080" with "wbhost" gives "wbhost:8080".
            if(domain.contains(":") && !whiteBoardUrl.contains(":") && domain.split(":").length > 1) {
                finalDomain += ":" + domain.split(":")[1];
            }
            // replace changes every occurrence of the old host text in the url, not only the
            // first.
            origin = origin.replace(domain, finalDomain);
            L.i("rebuild white board url : " + origin);
        }

        try {
            URI uri = new URI(origin);
            // When connect returns false, the open or sync request is sent right away instead of
            // waiting for the connected callback.
            if (!annotationWs.connect(uri)) {
                if (openPending) {
                    openPending = false;
                    openWhiteBoard();
                } else {
                    sendSyncRequest();
                }
            }
        } catch (URISyntaxException e) {
            // An invalid url is only logged, and no connection or request is made.
            L.w("fail to construct uri for " + wbUrl.toString());
        }
    }

    /**
     * Sends a text message over the white board websocket on the handler thread.
     *
     * @param message
     */
    public void sendMessage(String message) {
        // Code 101 sends the text on the handler thread, the same thread that handles socket
        // events.
        Message msg = Message.obtain();
        msg.what = 101;
        msg.obj = message;

        if (handler != null) {
            handler.sendMessage(msg);
        } else {
            L.i("ShareModule", "destroy has been called, handler is null");
        }
    }

    public void reset() {
        if (pendingMessages != null) {
            pendingMessages.clear();
        }
        annotationWs.disconnect();
        // Also drops a delayed flush (102) and any queued sends, so nothing queued before the
        // reset reaches the socket afterwards.
        handler.removeCallbacksAndMessages(null);
    }

    public class HandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    sendKeepAlive();
                    break;
                case 2:
                    checkKeepAlive();
                    break;
                case 3:
                    onDisconnected(msg);
                    break;
                case 4:
                    reconnect();
                    break;
                case 5:
                    onConnected();
                    break;
                case 6:
                    handleIncomingText(msg);
                    break;
                case 102:
                    flushMessages();
                    break;
                case 101:
                    forwardMessage(msg);
                    break;
                default:
                    break;
            }
            return false;
        }

        private void sendKeepAlive() {
            annotationWs.sendKeepAlive();
        }

        private void checkKeepAlive() {
            annotationWs.checkKeepAlive();
        }

        private void onDisconnected(Message msg) {
            annotationWs.onDisconnected();
        }

        private void reconnect() {
            annotationWs.reconnect();
        }

        private void onConnected() {
            annotationWs.onConnected();
            if (openPending) {
                L.i("ShareModule", "open white board");
                openWhiteBoardOnConnected();
            } else {
                sendSyncRequestOnConnected();
            }
            // Cleared after either branch, so a later reconnect sends a sync request unless
            // requestOpen is called again.
            openPending = false;
        }

        private void forwardMessage(Message msg) {
            annotationWs.sendText((String) msg.obj);
        }

        private void handleIncomingText(Message msg) {
            L.i("WhiteBoard" + " handle text arrival-->: " + msg.obj.toString());
            String str = (String) msg.obj;
            try {

                BaseMessage baseMessage = JsonUtil.toObject(str, BaseMessage.class);
                if (baseMessage == null) {
                    return;
                }
                // Type 1 messages are batched. All others are checked below and routed one at a
                // time.
                if (1 == baseMessage.getType()) {
                    cacheMessage(str);
                } else {
                    // With no break between the cases, a type 0 message also runs the page-list
                    // check, and types 0 and 7 both reach the default branch that routes the raw
                    // text as 15001.
                    switch (baseMessage.getType()) {
                        case 0:
                            WhiteBoardOpMessage wbMessage = JsonUtil.toObject(str, WhiteBoardOpMessage.class);
                            if (wbMessage.getUrl() != null) {
                                requestAllLines();
                            }
                        case 7:
                            PageListMessage pageMessage = JsonUtil.toObject(str, PageListMessage.class);
                            // Requests all lines only when the page list is non-empty and the
                            // index c lies inside it, for example c=2 with 3 pages.
                            if (pageMessage.getP() != null && !pageMessage.getP().isEmpty()
                                    && pageMessage.getC() >= 0 && pageMessage.getC() < pageMessage.getP().size()) {
                                requestAllLines();
                            }
                        default:
                            Message whiteBoardMsg = Message.obtain();
                            whiteBoardMsg.what = 15001;
                            whiteBoardMsg.obj = str;
                            SDKObserver.getInstance().sendToRouter(whiteBoardMsg);
                            break;
                    }
                }
            } catch (Exception e) {
                // Any parse or cast error is logged, and the message is dropped.
                L.i("handle whiteboard data on Exception");
            }
        }

        /**
         * Batches pen messages; they are flushed after 200 ms without new ones or once more than 512 are queued.
         *
         * @param msg
         */
        private void cacheMessage(String msg) {
            // Removing the pending flush first means each new pen message restarts the 200 ms
            // wait.
            handler.removeMessages(102);
            pendingMessages.add(msg);

            // The 513th queued message triggers an immediate flush instead of another delay.
            if (pendingMessages.size() > 512) {
                flushMessages();
            } else {
                //keep cache message
                handler.sendEmptyMessageDelayed(102, 200);
            }
        }

        private void flushMessages() {
            Message m = Message.obtain();
            m.what = 15005;
            // The router gets this list object itself; a new list then takes its place, so later
            // pen messages never change what was sent.
            m.obj = pendingMessages;
            SDKObserver.getInstance().sendToRouter(m);
            pendingMessages = new ArrayList<>();
        }

        /**
         * open white board on websocket connected
         */
        private void openWhiteBoardOnConnected() {
            L.i("ShareModule", "openWhiteBoard() called");
            // Builds the same open message as the outer openWhiteBoard. url becomes JSON null when
            // unset, and media and prop are added only with a url.
            WhiteBoardOpMessage wbMessage = new WhiteBoardOpMessage("wb/0", 1, "1280x720");
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("type", wbMessage.getType());
                if (wbMessage.getUrl() == null) {
                    jsonObj.put("url", JSONObject.NULL);
                } else {
                    jsonObj.put("url", wbMessage.getUrl());
                }
                if (wbMessage.getUrl() != null) {
                    jsonObj.put("media", wbMessage.getMedia());
                    jsonObj.put("prop", wbMessage.getProp());
                }
                annotationWs.sendText(jsonObj.toString());
            } catch (JSONException e) {
                annotationWs.sendText(null);
            }
        }

        private void sendSyncRequestOnConnected() {
            // Sends a BaseMessage of type 6, the same request as the outer sendSyncRequest.
            BaseMessage baseMessage = new BaseMessage(6);
            annotationWs.sendText(JsonUtil.toJson(baseMessage));
        }

        private void requestAllLines() {
            L.i("ShareModule", "getAllLines() called");
            // A BaseMessage of type 3, sent after a type 0 message with a url or a valid page
            // list.
            BaseMessage baseMessage = new BaseMessage(3);
            L.i("whiteboard rowan get All line: " + JsonUtil.toJson(baseMessage));
            annotationWs.sendText(JsonUtil.toJson(baseMessage));
        }
    }

    private void requestOpen() {
        // Called on the io thread before connectWhiteBoard, so the flag is already set when the
        // connection result is known.
        openPending = true;
    }

    /**
     * Used from connectWhiteBoard when connect returns false. It builds the same message as
     * openWhiteBoardOnConnected.
     */
    private void openWhiteBoard() {
        L.i("ShareModule", "openWhiteBoard() called");
        WhiteBoardOpMessage wbMessage = new WhiteBoardOpMessage("wb/0", 1, "1280x720");
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("type", wbMessage.getType());
            if (wbMessage.getUrl() == null) {
                jsonObj.put("url", JSONObject.NULL);
            } else {
                jsonObj.put("url", wbMessage.getUrl());
            }
            if (wbMessage.getUrl() != null) {
                jsonObj.put("media", wbMessage.getMedia());
                jsonObj.put("prop", wbMessage.getProp());
            }
            annotationWs.sendText(jsonObj.toString());
        } catch (JSONException e) {
            annotationWs.sendText(null);
        }
    }

    private void sendSyncRequest() {
        // Used from connectWhiteBoard when no open is pending and connect returns false.
        BaseMessage baseMessage = new BaseMessage(6);
        annotationWs.sendText(JsonUtil.toJson(baseMessage));
    }
}
