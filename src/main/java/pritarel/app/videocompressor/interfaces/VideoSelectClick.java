/*
 * Callback for a tapped video: its position, file Uri and activefile.
 */
package pritarel.app.videocompressor.interfaces;

import android.net.Uri;

public interface VideoSelectClick {
    void onVideoSelectclick(int selectedposition, Uri video, int activefile);
}
