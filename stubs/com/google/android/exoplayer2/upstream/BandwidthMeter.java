/*
 * Stand-in for ExoPlayer's BandwidthMeter (not served here): only a field type of SingleOptionsActivity.
 */
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
