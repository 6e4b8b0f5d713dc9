/*
 * Stand-in for mobile-ffmpeg's Statistics (not served here): how far ffmpeg has encoded.
 */
package com.arthenica.mobileffmpeg;

public class Statistics {

    private final int time;

    public Statistics(int time) {
        this.time = time;
    }

    /** Milliseconds of output encoded so far. */
    public int getTime() {
        return time;
    }
}
