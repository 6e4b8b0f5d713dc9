/*
 * Stand-in for mobile-ffmpeg's Config (not served here): keeps the callbacks that the FFmpeg
 * stand-in calls while ffmpeg runs; null turns one off.
 */
package com.arthenica.mobileffmpeg;

public class Config {

    static volatile StatisticsCallback statisticsCallback;
    static volatile LogCallback logCallback;

    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }

    public static void enableLogCallback(LogCallback callback) {
        logCallback = callback;
    }
}
