/*
 * Stand-in for mobile-ffmpeg's FFmpeg class (the Android library is not served here). It runs
 * Debian's ffmpeg program with the same arguments, passes each line ffmpeg writes to stderr to the
 * log callback and each progress line's time= to the statistics callback, and returns ffmpeg's
 * exit code (0 = success).
 */
package com.arthenica.mobileffmpeg;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs each command as a separate ffmpeg process instead of the library's in-process native call,
 * blocking until it ends and feeding Config's callbacks from its stderr.
 */
public class FFmpeg {

    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d{2}):(\\d{2})\\.(\\d+)");
    private static Process running;

    /** Splits the command line at spaces; a single- or double-quoted part is one argument. */
    public static int execute(String command) {
        List<String> arguments = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean inArgument = false;
        char quote = 0;
        for (char c : command.toCharArray()) {
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                } else {
                    current.append(c);
                }
            } else if (c == '\'' || c == '"') {
                quote = c;
                inArgument = true;
            } else if (c == ' ') {
                if (inArgument) {
                    arguments.add(current.toString());
                    current.setLength(0);
                    inArgument = false;
                }
            } else {
                current.append(c);
                inArgument = true;
            }
        }
        if (inArgument) {
            arguments.add(current.toString());
        }
        return execute(arguments.toArray(new String[0]));
    }

    public static int execute(String[] arguments) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.add("-nostdin");
        for (String argument : arguments) {
            command.add(argument);
        }
        Process process;
        try {
            process = new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        } catch (IOException e) {
            return 1;
        }
        synchronized (FFmpeg.class) {
            running = process;
        }
        try (Reader stderr = new InputStreamReader(process.getErrorStream(), StandardCharsets.UTF_8)) {
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = stderr.read()) != -1) {
                if (c == '\r' || c == '\n') {
                    report(line.toString());
                    line.setLength(0);
                } else {
                    line.append((char) c);
                }
            }
            report(line.toString());
            return process.waitFor();
        } catch (IOException | InterruptedException e) {
            process.destroy();
            return 255;
        } finally {
            synchronized (FFmpeg.class) {
                if (running == process) {
                    running = null;
                }
            }
        }
    }

    /** Ends the ffmpeg that is running, if any. */
    public static void cancel() {
        synchronized (FFmpeg.class) {
            if (running != null) {
                running.destroy();
            }
        }
    }

    private static void report(String line) {
        if (line.isEmpty()) {
            return;
        }
        LogCallback log = Config.logCallback;
        if (log != null) {
            log.apply(new LogMessage(line));
        }
        Matcher time = TIME.matcher(line);
        StatisticsCallback statistics = Config.statisticsCallback;
        if (statistics != null && time.find()) {
            int hours = Integer.parseInt(time.group(1));
            int minutes = Integer.parseInt(time.group(2));
            int seconds = Integer.parseInt(time.group(3));
            int hundredths = Integer.parseInt((time.group(4) + "00").substring(0, 2));
            // The time here is parsed from ffmpeg's stderr, not taken from the library's native
            // statistics; time=00:01:02.5 pads the fraction to 50 hundredths, giving 62500 ms.
            statistics.apply(new Statistics(((hours * 60 + minutes) * 60 + seconds) * 1000 + hundredths * 10));
        }
    }
}
