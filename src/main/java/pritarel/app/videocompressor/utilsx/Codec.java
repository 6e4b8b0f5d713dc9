package pritarel.app.videocompressor.utilsx;

/**
 * Codecs that ConstantsValues recommends. The constant's name is the FFmpeg codec name, so
 * toString() is what goes after -vcodec (or -acodec).
 */
public enum Codec {
    RECOMMENDED, mp3, aac, ac3, mp2, libvorbis, wmav2, libx264, flv1, mpeg2video, vp9, wmv2
}
