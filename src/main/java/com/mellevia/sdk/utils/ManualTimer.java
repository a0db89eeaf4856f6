/*
 * Minimum-duration guard. Call start() before the work and end() after it, on the same thread;
 * end() blocks that thread for the remainder.
 */
package com.mellevia.sdk.utils;

/**
 * Makes a piece of work take at least a given time: end() waits until that much time has passed
 * since start().
 */
public class ManualTimer {

    private final long ms;
    private long startTime;

    public ManualTimer(long ms) {
        this.ms = ms;
    }

    public void start() {
        startTime = System.currentTimeMillis();
    }

    public void end() {
        // With ms 1500 and work that took 400, it sleeps 1100. Work that took 2000 leaves a
        // negative value, and end returns at once.
        long left = ms - (System.currentTimeMillis() - startTime);
        if (left > 0) {
            try {
                Thread.sleep(left);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see it. The wait is cut
                // short.
                Thread.currentThread().interrupt();
            }
        }
    }
}
