/*
 * A chat line holding a direction flag and its text, set once in the constructor with no setters;
 * ChattingAdapter reads both to pick and fill a row.
 */
package com.ixtatra.smarthome.adapter;

/**
 * One line of the voice chat: direction 1 is what the user said, 0 a reply shown to the user.
 */
public class ChatMessage {
    private int direction;
    private String content;

    public ChatMessage(int direction, String content) {
        this.direction = direction;
        this.content = content;
    }

    public int getDirection() {
        return direction;
    }

    public String getContent() {
        return content;
    }
}
