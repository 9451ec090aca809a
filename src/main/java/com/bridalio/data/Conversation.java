/*
 * Groups the messages exchanged with one friend and orders conversations by their last message.
 * setMessages sorts the given list in place, while addMessage appends without sorting, so
 * getLastMessage returns the list's end, not necessarily the greatest message. getLastMessage, and
 * so compareTo, needs at least one message: an empty list throws IndexOutOfBoundsException, a null
 * one NullPointerException.
 */
package com.bridalio.data;

import java.util.ArrayList;
import java.util.Collections;

public class Conversation implements Comparable<Conversation>{
    private ArrayList<Message> messages;
    private User friend;

    public ArrayList<Message> getMessages() {
        return messages;
    }

    public void setMessages(ArrayList<Message> messages) {
        Collections.sort(messages);
        this.messages = messages;
    }

    public User getFriend() {
        return friend;
    }

    public void setFriend(User friend) {
        this.friend = friend;
    }

    public Message getLastMessage() {
        return messages.get(messages.size() - 1);
    }

    public void addMessage(Message message) {
        if (messages == null) {
            messages = new ArrayList<>();
        }
        messages.add(message);
    }

    @Override
    public boolean equals(Object o) {
        // Equality depends only on the friend; a null friend on the argument throws
        // NullPointerException.
        return (o instanceof Conversation && ((Conversation) o).getFriend().equals(friend));
    }

    public boolean isMessageUnread() {
        boolean isUnread = false;
        if (messages != null) {
            for (Message mess : messages) {
                // state 1: unread
                if (mess.getState() == 1 && !mess.getFrom().equals(User.user)) {
                    isUnread = true;
                    break;
                }
            }
        }
        return isUnread;
    }

    public void setWatchedAll() {
        if (messages != null) {
            for (Message mess : messages) {
                // mark unread messages from the friend as watched (state 2)
                if (mess.getState() == 1 && !mess.getFrom().equals(User.user)) {
                    mess.setState(2);
                }
            }
        }
    }

    @Override
    public int compareTo(Conversation another) {
        Message current_last=getLastMessage();
        Message other_last=another.getLastMessage();

        // Negating reverses Message's order, so sorting puts the conversation whose last message
        // sorts highest first.
        return 0-current_last.compareTo(other_last);
    }
}
