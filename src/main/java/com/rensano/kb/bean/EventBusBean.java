package com.rensano.kb.bean;

/**
 * An EventBus event that carries a message naming what its receivers are to do (e.g.
 * "refreshCouponCount").
 */
public class EventBusBean {
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
