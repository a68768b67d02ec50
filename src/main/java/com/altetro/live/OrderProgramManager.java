package com.altetro.live;

import android.content.Context;
import android.content.SharedPreferences;

import com.altetro.live.data.OrderProgramData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renmetor.livetv.view.ChannelManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Program reservations, kept as JSON in the preferences "order_program". At most MAX_ORDERS; the
 * launcher's reminder reads them on each minute tick.
 */
public class OrderProgramManager {
    static final int MAX_ORDERS = 10;
    private static final String KEY = "orders";

    private static OrderProgramManager instance;

    private final SharedPreferences prefs;
    private final List<OrderProgramData> orders = new ArrayList<OrderProgramData>();

    public static synchronized OrderProgramManager getInstance() {
        if (instance == null) {
            instance = new OrderProgramManager(ChannelManager.getContext());
        }
        return instance;
    }

    private OrderProgramManager(Context context) {
        prefs = context.getSharedPreferences("order_program", Context.MODE_PRIVATE);
        List<OrderProgramData> saved = new Gson().fromJson(prefs.getString(KEY, "[]"),
                new TypeToken<List<OrderProgramData>>() {
                }.getType());
        if (saved != null) {
            orders.addAll(saved);
        }
    }

    public synchronized boolean isOrdered(String channelEname, String title, long beginTimeMs) {
        return find(channelEname, title, beginTimeMs) != null;
    }

    public synchronized boolean isFull() {
        return orders.size() >= MAX_ORDERS;
    }

    public boolean isMaxReached() {
        return isFull();
    }

    /**
     * Adds the order unless it is already there or the list is full.
     */
    public synchronized void addOrder(OrderProgramData order) {
        if (isFull() || find(order.channelEname, order.programTitle, order.programBeginTimeMs) != null) {
            return;
        }
        orders.add(order);
        save();
    }

    public synchronized void cancelOrder(OrderProgramData order) {
        OrderProgramData found = find(order.channelEname, order.programTitle, order.programBeginTimeMs);
        if (found != null) {
            orders.remove(found);
            save();
        }
    }

    public void removeOrder(OrderProgramData order) {
        cancelOrder(order);
    }

    /**
     * A copy, so the reminder can remove orders while it walks the list.
     */
    public synchronized List<OrderProgramData> getOrders() {
        return new ArrayList<OrderProgramData>(orders);
    }

    private OrderProgramData find(String channelEname, String title, long beginTimeMs) {
        for (Iterator<OrderProgramData> it = orders.iterator(); it.hasNext();) {
            OrderProgramData o = it.next();
            if (o.programBeginTimeMs == beginTimeMs && equal(o.channelEname, channelEname)
                    && equal(o.programTitle, title)) {
                return o;
            }
        }
        return null;
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private void save() {
        prefs.edit().putString(KEY, new Gson().toJson(orders)).apply();
    }
}
