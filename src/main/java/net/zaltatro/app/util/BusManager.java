package net.zaltatro.app.util;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 事件总线的订阅者登记
 */
public class BusManager {
    private static final BusManager INSTANCE = new BusManager();
    private final Set<Object> subscribers = new CopyOnWriteArraySet<>();

    public static BusManager getInstance() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        subscribers.add(subscriber);
    }
}
