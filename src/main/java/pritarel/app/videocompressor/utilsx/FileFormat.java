package pritarel.app.videocompressor.utilsx;

/**
 * Container formats that ConstantsValues maps extensions and codecs to.
 */
public enum FileFormat {
    AVI, FLV, F4V, WMV, M4V, MTS, MKV, MOV, TS, MP4, MPG, MPEG, VOB, GP3, WEBM, WAV, DAV, MP3, OGG,
    AC3, AAC, M4A, AMR, PCM, FLAC, M4B, UNKNOWN, MOVIE, MOD, DAT
}
