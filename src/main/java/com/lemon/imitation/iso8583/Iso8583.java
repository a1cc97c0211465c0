package com.lemon.imitation.iso8583;

import java.util.List;
import java.util.Map;

/**
 * A message layout: the header items in order, and the fields by number (0 is the message type).
 */
public class Iso8583 {
    private final List<Item8583> head;
    private final Map<Integer, Item8583> body;

    public Iso8583(List<Item8583> head, Map<Integer, Item8583> body) {
        this.head = head;
        this.body = body;
    }

    public List<Item8583> getHead() {
        return head;
    }

    public Map<Integer, Item8583> getBody() {
        return body;
    }
}
