/*
 * Event carrying one text message, which the constructor assigns.
 */
package com.mibenia.duang.event.async;

//event消息
public class EventAsyncMessage {

    public String message;

    public EventAsyncMessage(String message) {
        this.message = message;
    }
}
