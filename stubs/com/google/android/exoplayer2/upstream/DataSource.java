/*
 * Stand-in for ExoPlayer's DataSource (not served here): only a field type of SingleOptionsActivity.
 */
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
