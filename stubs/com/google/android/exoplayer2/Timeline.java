/*
 * Stand-in for ExoPlayer's Timeline (not served here): only a field type of SingleOptionsActivity.
 */
package com.google.android.exoplayer2;

public class Timeline {
    public static class Window {
    }
}
