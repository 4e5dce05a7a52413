/*
 * An immutable carrier: both fields are final and set once in a constructor. The one-argument form
 * sets data to null, so a receiver must check it before use.
 */
package com.cyvidor.hongdapay.eventbuses;

/**
 * EventBus message: an action code saying what happened or is asked for, and the data that goes
 * with it (may be null).
 */
public class BaseEvent<T> {
    private final int action;
    private final T data;

    public BaseEvent(int action) {
        this(action, null);
    }

    public BaseEvent(int action, T data) {
        this.action = action;
        this.data = data;
    }

    public int getAction() {
        return action;
    }

    public T getData() {
        return data;
    }
}
