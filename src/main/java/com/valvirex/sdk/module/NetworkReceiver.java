/*
 * Watches connectivity and Wi-Fi broadcasts, reads the active network, and posts each distinct
 * state to SDKObserver as event 1000, which CallModule forwards to its engine. A state equal to
 * the last posted one is filtered out. SDK event 4163 also triggers a refresh, and unregister
 * detaches both the broadcast receiver and the observer listener.
 */
package com.valvirex.sdk.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.log.L;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.util.NetworkStateUtils;

import com.valvirex.sdk.event.AbsObserver;
import com.valvirex.sdk.event.SDKObserver;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

public class NetworkReceiver extends BroadcastReceiver implements AbsObserver.EventListener {
    /**
     * Last state that passed the dedupe filter. It is null at first, so the first state read is
     * always posted.
     */
    private android.util.NetworkState lastNetworkState;
    private Context context;
    /**
     * True while the broadcast receiver is registered; unregister checks it.
     */
    private boolean registered;

    public NetworkReceiver(Context context) {
        // Registration uses the parameter context. The field must be assigned before
        // refreshNetworkState, which logs an error and returns when the field is null.
        registerReceiver(context);
        this.context = context;
        refreshNetworkState();
        SDKObserver.getInstance().addListener(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        L.i("NetworkManager", "onReceive called, context=" + context + ", intent=" + intent);
        // Any other broadcast action is ignored.
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())
                && !WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            return;
        }
        refreshNetworkState();
    }

    public void refreshNetworkState() {
        if (context == null) {
            L.e("NetworkManager", "Context is null.");
            return;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo may return null when there is no network; fromNetworkInfo receives it as
            // is.
            NetworkInfo info = cm.getActiveNetworkInfo();
            handleNetworkState(info);
        } catch (Exception e) {
            e.printStackTrace();
            L.e("NetworkManager", "handleNetworkState exception, " + e.getMessage());
        }
    }

    private void handleNetworkState(NetworkInfo networkInfo) {
        // The dedupe filter runs on the io scheduler; lastNetworkState is read and set under the
        // receiver's lock, so two refreshes close together cannot both pass with the same state.
        Observable.just(NetworkStateUtils.fromNetworkInfo(networkInfo))
                .observeOn(Schedulers.io())
                .filter(new Predicate<android.util.NetworkState>() {
                    @Override
                    public boolean test(android.util.NetworkState networkState) throws Exception {
                        synchronized (NetworkReceiver.this) {
                            boolean repeat = lastNetworkState != null && lastNetworkState.equals(networkState);
                            if (!repeat) {
                                lastNetworkState = networkState;
                            }
                            return !repeat;
                        }
                    }
                })
                .subscribe(
                        new Consumer<android.util.NetworkState>() {
                            @Override
                            public void accept(android.util.NetworkState networkState) throws Exception {
                                // Runs on the io scheduler thread, only for states the filter let
                                // through.
                                postNetworkState(networkState);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                L.i("NetworkManager", "error: " + throwable.getMessage());
                            }
                        });
    }

    /**
     * Registers for exactly the two actions that onReceive accepts.
     */
    public void registerReceiver(Context context) {
        registered = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(this, intentFilter);
    }

    public void postNetworkState(android.util.NetworkState networkState) {
        L.i("NetworkManager", "sendNetworkState called, state=" + networkState);
        Message message = Message.obtain();
        // CallModule.onEvent handles this code as a network state update.
        message.what = 1000;
        message.obj = networkState;
        SDKObserver.getInstance().postEvent(message);
    }

    /**
     * The flag makes repeated calls harmless; unregistering twice would otherwise throw. The SDK
     * observer listener added in the constructor is removed as well.
     */
    public void unregister() {
        if (registered) {
            context.unregisterReceiver(this);
            SDKObserver.getInstance().removeListener(this);
            registered = false;
        }
    }

    @Override
    public void onEvent(Message message) {
        switch (message.what) {
            // Forces a re-read of the network, but the dedupe filter still drops the result if the
            // state has not changed.
            case 4163:
                L.i("NetworkManager", "handleNetworkState: " + message.toString());
                refreshNetworkState();
                break;
        }
    }
}
