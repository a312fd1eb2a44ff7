/*
 * Keeps listeners and their event numbers in two parallel lists, where index i of one matches
 * index i of the other. send gathers the matching listeners under the lock and calls them after
 * the lock is released. A listener can therefore register or unregister during delivery without
 * deadlock or a concurrent modification.
 */
package com.android.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Delivers numbered events, synchronously on the sender's thread, to the listeners registered
 * for that number.
 */
public final class EventBus {
    public interface EventListener {
        void onReceiveEvent(int eventId, Object... objs);
    }

    private final List<EventListener> listeners = new ArrayList<>();
    private final List<int[]> ids = new ArrayList<>();

    synchronized void register(EventListener listener, int... eventIds) {
        listeners.add(listener);
        ids.add(eventIds);
    }

    synchronized void unregister(EventListener listener) {
        int i;
        // Removes every registration of the listener, since register adds a new entry on each
        // call.
        while ((i = listeners.indexOf(listener)) >= 0) {
            listeners.remove(i);
            ids.remove(i);
        }
    }

    void send(int eventId, Object... objs) {
        List<EventListener> targets = new ArrayList<>();
        synchronized (this) {
            for (int i = 0; i < listeners.size(); i++) {
                // A listener registered twice, or given the same number twice, receives the event
                // that many times.
                for (int id : ids.get(i)) {
                    if (id == eventId) {
                        targets.add(listeners.get(i));
                    }
                }
            }
        }
        for (EventListener listener : targets) {
            listener.onReceiveEvent(eventId, objs);
        }
    }
}
