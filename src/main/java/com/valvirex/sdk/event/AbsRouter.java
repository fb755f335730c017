/*
 * Creates a named foreground-priority handler thread at construction and routes every message sent
 * to it through handleMessage into the subclass's dispatchMessage.
 */
package com.valvirex.sdk.event;

import android.log.L;
import android.os.Handler;
import android.os.Message;
import android.os.Process;

public abstract class AbsRouter implements Handler.Callback {
  protected LooperHandler looperHandler;

  protected AbsRouter(String name) {
    looperHandler = LooperHandler.create(name, Process.THREAD_PRIORITY_FOREGROUND, this);
  }

  protected abstract void dispatchMessage(Message msg);

  @Override
  public boolean handleMessage(Message msg) {
    L.i("AbsRouter", "handleMessage : " + msg.what);
    // Catching here keeps an exception from dispatchMessage from escaping onto the handler
    // thread's loop.
    try {
      dispatchMessage(msg);
    } catch (Exception e) {
      L.i(AbsRouter.class.getSimpleName(), "error in handle message, what: " + msg.what + ", arg1: " + msg.arg1+", exception: "+e.toString());
    }
    // Returning true tells Handler the message is handled, so Handler's own handleMessage is not
    // called.
    return true;
  }

  public Handler getHandler() {
    return looperHandler;
  }

  public void sendToRouter(Message message) {
    if (looperHandler != null) {
      looperHandler.sendMessage(message);
    }
  }
}
