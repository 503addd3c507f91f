// Stand-in for the maker's com.xh.common library class com.xh.common.util.ContextMessage.
package com.xh.common.util;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A message bus inside the app: {@link #sendMsg(String, Object)} hands (action, obj) to every
 * registered receiver, on the main thread. BaseActivity registers from onCreate to onDestroy,
 * BaseFragment while its view exists; both receive in onMsgEvent.
 */
public final class ContextMessage {

    public interface MsgReceiver {
        void onMsgEvent(String action, Object obj);
    }

    private static final Map<Object, MsgReceiver> RECEIVERS = new IdentityHashMap<>();
    private static final List<Object> ORDER = new ArrayList<>();

    private ContextMessage() {
    }

    public static synchronized void register(Object owner, MsgReceiver receiver) {
        if (RECEIVERS.put(owner, receiver) == null) {
            ORDER.add(owner);
        }
    }

    public static synchronized void unregister(Object owner) {
        if (RECEIVERS.remove(owner) != null) {
            for (int i = 0; i < ORDER.size(); i++) {
                if (ORDER.get(i) == owner) {
                    ORDER.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Forgets every receiver (a new application starts with none).
     */
    public static synchronized void clear() {
        RECEIVERS.clear();
        ORDER.clear();
    }

    /**
     * Delivers to the receivers registered at the time of the call, in registration order; at
     * once when called on the main thread, else posted to it. A receiver unregistered before its
     * turn is skipped.
     */
    public static void sendMsg(final String action, final Object obj) {
        final List<Object> owners;
        synchronized (ContextMessage.class) {
            owners = new ArrayList<>(ORDER);
        }
        ViewHandler.runOnMain(() -> {
            for (Object owner : owners) {
                MsgReceiver receiver;
                synchronized (ContextMessage.class) {
                    receiver = RECEIVERS.get(owner);
                }
                if (receiver != null) {
                    receiver.onMsgEvent(action, obj);
                }
            }
        });
    }
}
