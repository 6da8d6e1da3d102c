/*
 * Extends WAResult with a message count and a list of WAMessage objects, which start at 0 and an
 * empty list.
 */
package com.wa.sdk.push.model;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.List;

public class WAMessageResult extends WAResult {

    private int messageCnt = 0;

    private List<WAMessage> messages = new ArrayList<>();

    public WAMessageResult() {
    }

    public int getMessageCnt() {
        return messageCnt;
    }

    public void setMessageCnt(int messageCnt) {
        this.messageCnt = messageCnt;
    }

    public List<WAMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<WAMessage> messages) {
        this.messages = messages;
    }

    /**
     * Recreates the list if setMessages(null) cleared it. Appending does not change messageCnt, so
     * the count and the list size are set separately.
     */
    public void addMessage(WAMessage waMessage) {
        if(messages == null){
            messages = new ArrayList<>();
        }
        messages.add(waMessage);
    }
}
