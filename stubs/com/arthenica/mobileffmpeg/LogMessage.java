/*
 * Stand-in for mobile-ffmpeg's LogMessage (not served here): one line ffmpeg wrote to stderr.
 */
package com.arthenica.mobileffmpeg;

public class LogMessage {

    private final String text;

    public LogMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
