package com.lemon.faceu.common.ffmpeg;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test clips made, and files read, with the programs of the ffmpeg package (ffmpeg, ffprobe).
 */
public class Clips {

    /**
     * Runs the program and returns what it printed; it must succeed.
     */
    public static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String printed;
        try (InputStream in = process.getInputStream()) {
            printed = new String(readAll(in), StandardCharsets.UTF_8);
        }
        assertEquals(printed, 0, process.waitFor());
        return printed;
    }

    /**
     * A one-second 64x48 test picture at 10 frames a second with silent sound, written to file
     * with these extra output options (e.g. rotate metadata).
     */
    public static File clip(File file, String... options) throws Exception {
        List<String> line = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-y", "-loglevel", "error",
                "-f", "lavfi", "-i", "testsrc=size=64x48:rate=10", "-f", "lavfi", "-i", "anullsrc=r=44100:cl=mono",
                "-t", "1", "-pix_fmt", "yuv420p"));
        line.addAll(Arrays.asList(options));
        line.add(file.getPath());
        run(line.toArray(new String[0]));
        return file;
    }

    /**
     * The ffprobe entries of the file, e.g. "stream=width,height", one "key=value" per line.
     */
    public static String probe(File file, String entries) throws Exception {
        return run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "default=nw=1", file.getPath());
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
