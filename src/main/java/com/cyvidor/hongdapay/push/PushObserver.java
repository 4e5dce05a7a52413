/*
 * Pairs one change listener with the push types it follows; PushManager asks it whether a type
 * matches and which types to count.
 */
package com.cyvidor.hongdapay.push;

import java.util.LinkedList;

public class PushObserver {
    private OnPushChangeListener onPushChangeListener;
    private LinkedList<String> types;

    /**
     * This leaves types null, so containsType, addType and getTypes would throw. Use the listener
     * constructor instead.
     */
    public PushObserver() {
        super();
    }

    public PushObserver(OnPushChangeListener onPushChangeListener) {
        this.onPushChangeListener = onPushChangeListener;
        this.types = new LinkedList<>();
    }

    /**
     * 检查当前观察者是否监听指定类型的改变事件
     */
    public boolean containsType(String type) {
        // A null type never matches, even if null was added with addType.
        return type == null ? false : types.contains(type);
    }

    /**
     * 添加当前观察者需要监听的信息类型
     */
    public void addType(String relevanceType) {
        // Duplicates are kept; containsType is unaffected, but getTypes then repeats the value in
        // its array.
        types.add(relevanceType);
    }

    public String[] getTypes() {
        // A new array each call, so callers may change it without touching the observer's list.
        String[] types = new String[this.types.size()];
        this.types.toArray(types);
        return types;
    }

    public void setOnPushChangeListener(OnPushChangeListener onPushChangeListener) {
        this.onPushChangeListener = onPushChangeListener;
    }

    public OnPushChangeListener getOnPushChangeListener() {
        return onPushChangeListener;
    }
}
