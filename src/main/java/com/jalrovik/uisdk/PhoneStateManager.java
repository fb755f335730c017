/*
 * Forwards Android call-state changes to one PhoneStateCallback. initSysCallListener registers the
 * shared listener with the telephony service, and unInitSysCallListener unregisters it and drops
 * the callback. The listener turns idle into a stop event, and ringing or off-hook into a start
 * event with type 1 or 2. A callback must be set before registering, because each state change
 * calls it directly.
 */
package com.jalrovik.uisdk;

import android.content.Context;
import android.log.L;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class PhoneStateManager {

    private Context context;
    private PhoneStateCallback callback;

    public void initSysCallListener(Context context) {
        this.context = context;
        // Any exception from the service lookup or from registering is only logged, so the caller
        // gets no sign that events will not arrive.
        try {
            ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(listener, PhoneStateListener.LISTEN_CALL_STATE);

        } catch (Exception e) {
            L.i("initSysCallListener error : " + e.getMessage());
        }
    }

    public void unInitSysCallListener(Context context) {
        try {
            ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(listener, PhoneStateListener.LISTEN_NONE);
            // The context is cleared only if unregistering succeeded.
            this.context = null;

        } catch (Exception e) {
            L.i("unInitSysCallListener error : " + e.getMessage());
        }
        callback = null;
    }

    public void setPhoneStateCallback(PhoneStateCallback callback) {
        this.callback = callback;
    }

    /**
     * Listen for changes to the device telephony state, incoming calls.
     */
    private final PhoneStateListener listener = new PhoneStateListener() {
        @Override
        public final void onCallStateChanged(final int state, final String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE: {
                    L.i("phone state changed: idle");
                    PhoneStateManager.this.callback.onPhoneCallStop();
                    break;
                }
                case TelephonyManager.CALL_STATE_RINGING: {
                    L.i("phone state changed: ringing");
                    // Type 1 marks ringing and type 2 marks off-hook, so the callback can tell an
                    // incoming ring from an active call.
                    PhoneStateManager.this.callback.onPhoneCallStart(1);
                    break;
                }
                case TelephonyManager.CALL_STATE_OFFHOOK: {
                    L.i("phone state changed: offhook");
                    PhoneStateManager.this.callback.onPhoneCallStart(2);
                    break;
                }
            }
        }
    };

    public interface PhoneStateCallback {
        void onPhoneCallStart(int type);

        void onPhoneCallStop();
    }
}
