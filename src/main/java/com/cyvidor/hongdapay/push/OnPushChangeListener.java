/*
 * Callbacks through which PushManager reports unread counts when an observer registers and when
 * pushes are added, cleared or marked read.
 */
package com.cyvidor.hongdapay.push;

public interface OnPushChangeListener {
    public abstract void onAddPushEvent(Push push, long unread, long unreadAll);

	public abstract void onClearPushEvent(String type, long unreadAll);

	public abstract void onPushCuted(String type, long unread, long unreadAll);

	public abstract void onPushInit(long unreadCout);
}
