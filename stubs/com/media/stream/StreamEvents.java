/*
 * Event pairs a type code with two numeric arguments.
 */
package com.media.stream;

import android.os.Bundle;

/**
 * Stand-in for the stream renderer's event types: 1 playing, 2 completed, 3 progress (arg1
 * position in ms, arg2 buffered percent), 4 stopped, 7 error.
 */
public class StreamEvents {
    public static class Event {
        public int type;
        public long arg1, arg2;
        public Bundle extras;

        public Event(int type, long arg1, long arg2) {
            this.type = type;
            this.arg1 = arg1;
            this.arg2 = arg2;
        }
    }

    public interface Listener {
        void onEvent(Event event);
    }
}
