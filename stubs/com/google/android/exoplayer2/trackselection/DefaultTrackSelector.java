/*
 * Stand-in for ExoPlayer's DefaultTrackSelector (not served here): only a field type of SingleOptionsActivity.
 */
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {}
