// Stand-in for the maker's com.xh.common library class com.xh.common.util.ContextMessage: a message bus
// handing (action, obj) to every live BaseActivity/BaseFragment's onMsgEvent, on the main thread.
package com.xh.common.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ContextMessage {

    public interface MsgReceiver {
        void onMsgEvent(String action, Object obj);
    }

    private static final Map<Object, MsgReceiver> RECEIVERS = new LinkedHashMap<>();

    public static synchronized void register(Object owner, MsgReceiver receiver) {
        RECEIVERS.put(owner, receiver);
    }

    public static synchronized void unregister(Object owner) {
        RECEIVERS.remove(owner);
    }

    public static synchronized void clear() {
        RECEIVERS.clear();
    }

    /** Delivers to the receivers registered now, in registration order, skipping any gone meanwhile. */
    public static void sendMsg(final String action, final Object obj) {
        final List<Object> owners;
        synchronized (ContextMessage.class) {
            owners = new ArrayList<>(RECEIVERS.keySet());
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
