/*
 * Integer event codes, each with two int arguments, wrapped in an immutable PlayerEvent and
 * delivered through EventListener.onEvent.
 */
package com.duowan.vhuya.player;

/**
 * Events that VideoEngine reports to MediaPlayerView.
 */
public class PlayerEvents {
    /**
     * Sent each time start() actually begins playback.
     */
    public static final int STARTED = 1;
    /**
     * VideoEngine sends PREPARED and READY back to back when preparation ends.
     */
    public static final int PREPARED = 2;
    /** arg1: buffered percent */
    public static final int BUFFERING = 3;
    /** Prepared and held at the start, before autoplay. */
    public static final int READY = 4;
    /** arg1: position, arg2: buffered percent */
    public static final int PROGRESS = 5;
    /**
     * Sent only after stop() on a prepared player.
     */
    public static final int STOPPED = 6;
    public static final int COMPLETED = 7;
    /**
     * VideoEngine follows it with a PROGRESS that carries the new position.
     */
    public static final int SEEK_COMPLETED = 8;
    /** arg1: video width, arg2: video height */
    public static final int VIDEO_SIZE = 9;
    /** arg1: what, arg2: extra */
    public static final int ERROR = 11;

    public static class PlayerEvent {
        public final int type, arg1, arg2;

        public PlayerEvent(int type, int arg1, int arg2) {
            this.type = type;
            this.arg1 = arg1;
            this.arg2 = arg2;
        }
    }

    public interface EventListener {
        void onEvent(PlayerEvent event);
    }
}
