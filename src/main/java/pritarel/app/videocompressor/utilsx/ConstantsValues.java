/*
 * Maps video container formats to the audio and video codec names they accept and to one preferred
 * codec each, and turns file extension strings into FileFormat values. Each lookup is a
 * self-contained switch or if-chain with no state between calls, apart from three static arrays
 * that the getters hand out directly. A null format gives null from the codec-list methods and
 * Codec.RECOMMENDED from the best-codec methods. Format values that no case names fall through the
 * same way as null does.
 */
package pritarel.app.videocompressor.utilsx;

public class ConstantsValues {
    /**
     * These are final instance fields rather than static ones, so they can only be read through a
     * ConstantsValues object.
     */
    public final int ACTUALCODEC = 0;
    public final int FASTCODEC = 1;
    public final int RECOMMENDEDCODEC = 2;

    /**
     * These names are the uppercase FileFormat constant names, so 3GP appears as "GP3", not as its
     * "3GP" extension.
     */
    protected static String[] multiSupportedFormats = {"MP4","F4V","VOB","MKV","3G2","GP3","MOV","M4V"};
    protected static String[] supportedSubExtensions = {"srt", "vtt"};

    /**
     * The list mixes codec names such as "subrip" and "webvtt" with extension-style names such as
     * "srt" and "vtt", so a match on either form succeeds.
     */
    protected static String[] supportedSubtitleCodecs = {"subrip", "ass", "mov_text", "srt", "ssa", "webvtt", "vtt"};
    protected static String emptyString = "";

    /**
     * A new array is built on each call, so callers may change it freely. Formats with no case,
     * such as DAV, MOD or WAV, return null just as a null argument does. For example, MOV and TS
     * share the list {"aac", "mp3", "ac3", "mp2"}.
     */
    public String[] getAudioCodecsRequiredFor(FileFormat targetExtension) {
        if (targetExtension == null)
            return null;
        switch (targetExtension) {

            case AVI:
            case FLV:
            case F4V:
                return new String[]{"aac", "mp3"};
            case WMV:
                return new String[]{"wmav1", "wmav2", "wma"};
            case M4V:
            case MTS:
                return new String[]{"aac", "ac3"};
            case MKV:
                return new String[]{"aac", "mp3", "ac3", "mp2", "libopus", "libvorbis", "flac", "alac"};
            case MOV:
            case TS:
                return new String[]{"aac", "mp3", "ac3", "mp2"};
            case MP4:
                return new String[]{"aac", "mp3", "mp2"};
            case MPG:
            case MPEG:
                return new String[]{"mp3", "mp2"};
            case VOB:
                return new String[]{"ac3", "mp2"};
            case GP3:
                return new String[]{"aac"};

            case WEBM:
                return new String[]{"libvorbis", "libopus"};
        }
        return null;
    }

    /**
     * For every format listed here, the chosen Codec constant's name also appears in
     * getAudioCodecsRequiredFor's list for that format. For example, VOB gives mp2, which is in
     * {"ac3", "mp2"}. Null or unlisted formats fall back to RECOMMENDED.
     */
    public Codec getBestAudioCodecFor(FileFormat targetExtension) {
        if (targetExtension == null)
            return Codec.RECOMMENDED;
        switch (targetExtension) {
            case AVI:
            case MP4:
            case MKV:
            case FLV:
            case MPG:
            case MPEG:
            case F4V:
            case MOV:
                return Codec.mp3;
            case M4V:
            case MTS:
            case TS:
                return Codec.ac3;
            case VOB:
                return Codec.mp2;
            case GP3:
                return Codec.aac;
            case WEBM:
                return Codec.libvorbis;
            case WMV:
                return Codec.wmav2;

        }
        return Codec.RECOMMENDED;
    }

    /**
     * Nine containers share libx264, while MPG, MPEG and VOB share mpeg2video. Null and unlisted
     * formats such as DAV or DAT get RECOMMENDED.
     */
    public Codec getBestVideoCodecFor(FileFormat targetExtension) {

        if (targetExtension == null)
            return Codec.RECOMMENDED;
        switch (targetExtension) {

            case MKV:
            case TS:
            case MTS:
            case MP4:
            case GP3:
            case MOV:
            case M4V:
            case F4V:
            case AVI:
                return Codec.libx264;
            case FLV:
                return Codec.flv1;
            case MPG:
            case MPEG:
            case VOB:
                return Codec.mpeg2video;
            case WEBM:
                return Codec.vp9;
            case WMV:
                return Codec.wmv2;

        }
        return Codec.RECOMMENDED;
    }

    /**
     * This getter and the two below return the static arrays themselves, so a change a caller
     * makes is seen by every other caller.
     */
    public String[] getMultiSupportedFormat() {
        return multiSupportedFormats;
    }

    public String[] getSuportedsubtitlecodecs() {
        return supportedSubtitleCodecs;
    }

    public String[] getSupportedSubExtensions() {
        return supportedSubExtensions;
    }
    /**
     * Like the audio version, this builds a fresh array per call and returns null for null or
     * unlisted formats. For example, FLV allows {"h264", "flv1"}.
     */
    public String[] getVideoCodecsRequiredFor(FileFormat targetExtension) {
        if (targetExtension == null)
            return null;
        switch (targetExtension) {

            case AVI:
                return new String[]{"h264", "mpeg4","mpeg2video","vp9","vp8"};
            case M4V:
                return new String[]{"h264"};
            case MKV:
                return new String[]{"h264", "mpeg4","mpeg2video","vp9","vp8"};
            case FLV:
                return new String[]{"h264","flv1"};
            case MP4:
            case TS:
            case MTS:
                return new String[]{"h264","mpeg4", "mpeg2video"};
            case MPG:
            case MPEG:
            case VOB:
                return new String[]{"mpeg2video"};
            case GP3:
            case F4V:
                return new String[]{"h264","mpeg4"};
            case MOV:
                return new String[]{"h264","mpeg4","mpeg2video","flv1"};
            case WEBM:
                return new String[]{"vp9","vp8"};
            case WMV:
                return new String[]{"wmv2","wmv1","wmv"};

        }
        return null;
    }

    /**
     * The extension is tested case-insensitively in a fixed order, and the first match wins. "mp4"
     * maps to FileFormat.MP4, the same constant that getVideoFormat gives for "MP4". Unlike
     * getVideoFormat, a null or unmatched extension yields UNKNOWN rather than null.
     */
    public FileFormat getAudioFormat(String extension) {
        if (extension != null) {
            if (extension.equalsIgnoreCase("wav"))
                return FileFormat.WAV;
            if (extension.equalsIgnoreCase("mp3"))
                return FileFormat.MP3;
            if (extension.equalsIgnoreCase("ogg"))
                return FileFormat.OGG;
            if (extension.equalsIgnoreCase("ac3"))
                return FileFormat.AC3;
            if (extension.equalsIgnoreCase("aac"))
                return FileFormat.AAC;
            if (extension.equalsIgnoreCase("m4a"))
                return FileFormat.M4A;
            if (extension.equalsIgnoreCase("amr"))
                return FileFormat.AMR;
            if (extension.equalsIgnoreCase("pcm"))
                return FileFormat.PCM;
            if (extension.equalsIgnoreCase("flac"))
                return FileFormat.FLAC;
            if (extension.equalsIgnoreCase("mp4"))
                return FileFormat.MP4;
            if (extension.equalsIgnoreCase("m4b"))
                return FileFormat.M4B;
        }
        return FileFormat.UNKNOWN;
    }

    public FileFormat getVideoFormat(String fileExtension) {
        if (fileExtension == null)
            return null;
        // Uppercasing makes the match case-insensitive. The extension must have no leading dot:
        // "m2ts" becomes "M2TS" and maps to MTS, but ".mp4" becomes ".MP4" and matches nothing.
        switch (fileExtension.toUpperCase()) {

            case "AVI":
                return FileFormat.AVI;
            case "M4V":
                return FileFormat.M4V;
            case "MKV":
                return FileFormat.MKV;
            case "MOV":
                return FileFormat.MOV;
            case "MP4":
                return FileFormat.MP4;
            case "VOB":
                return FileFormat.VOB;
            case "F4V":
                return FileFormat.F4V;
            case "FLV":
                return FileFormat.FLV;
            case "WMV":
                return FileFormat.WMV;
            case "MPG":
                return FileFormat.MPG;
            case "MPEG":
                return FileFormat.MPEG;
            // Both "3GP" and "3GPP" map to GP3, and both "MTS" and "M2TS" map to MTS.
            case "3GP":
                return FileFormat.GP3;
            case "TS":
                return FileFormat.TS;
            case "MTS":
                return FileFormat.MTS;
            case "M2TS":
                return FileFormat.MTS;
            case "WEBM":
                return FileFormat.WEBM;
            case "DAV":
                return FileFormat.DAV;
            case "MOVIE":
                return FileFormat.MOVIE;
            case "MOD":
                return FileFormat.MOD;
            case "DAT":
                return FileFormat.DAT;
            case "3GPP":
                return FileFormat.GP3;
        }
        // An unrecognised extension returns null, so callers must check for null before using the
        // result in the codec lookups.
        return null;
    }

}
