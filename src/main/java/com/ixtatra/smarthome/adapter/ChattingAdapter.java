/*
 * Backs a ListView of ChatMessage rows by reading the caller's list directly, which it keeps by
 * reference and never copies. Each row is inflated from one of two layouts chosen by the message
 * direction, and the message text goes into chatting_content_itv.
 */
package com.ixtatra.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtatra.smarthome.R;

import java.util.List;

/**
 * Shows the chat list it was given (the caller adds to that same list and then notifies).
 * What the user said uses chatting_item_to, replies use chatting_item_from.
 */
public class ChattingAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's own list; its size and entries are read live on every call.
     */
    private List<ChatMessage> messages;

    public ChattingAdapter(Context context, List<ChatMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when a message is inserted before others.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any direction other than 1, for example 0 or 2, falls to the reply layout; both layouts
        // must hold a TextView with id chatting_content_itv.
        ChatMessage message = messages.get(position);
        // A fresh row each time, since the two directions use different layouts.
        View view = LayoutInflater.from(context).inflate(
                message.getDirection() == 1 ? R.layout.chatting_item_to : R.layout.chatting_item_from, parent, false);
        ((TextView) view.findViewById(R.id.chatting_content_itv)).setText(message.getContent());
        return view;
    }
}
