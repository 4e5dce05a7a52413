/*
 * Passes the action code and an optional payload to BaseEvent; both POS event types share it.
 */
package com.cyvidor.hongdapay.eventbuses;

public class BasicPosDeviceEvent<T> extends BaseEvent<T>{
    public BasicPosDeviceEvent(int action) {
        super(action);
    }

    public BasicPosDeviceEvent(int action, T data) {
        super(action, data);
    }
}
