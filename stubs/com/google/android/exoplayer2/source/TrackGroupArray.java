/*
 * Stand-in for ExoPlayer's TrackGroupArray (not served here): only a field type of SingleOptionsActivity.
 */
package com.google.android.exoplayer2.source;

public class TrackGroupArray {}
