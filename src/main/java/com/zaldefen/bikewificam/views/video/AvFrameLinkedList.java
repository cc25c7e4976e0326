package com.zaldefen.bikewificam.views.video;

import java.util.LinkedList;

/**
 * A thread-safe queue of at most capacity items; adding to a full queue drops the oldest item.
 */
public class AvFrameLinkedList<T> {
    private final LinkedList<T> list = new LinkedList<>();
    private final int capacity;

    public AvFrameLinkedList(int capacity) {
        this.capacity = capacity;
    }

    public synchronized void add(T item) {
        if (list.size() >= capacity) {
            list.poll();
        }
        list.add(item);
    }

    /**
     * The oldest item, or null when the queue is empty.
     */
    public synchronized T poll() {
        return list.poll();
    }

    public synchronized void clear() {
        list.clear();
    }
}
