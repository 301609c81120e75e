/*
 * Checks the argument arrays that FFmpegCommands builds, by comparing each array joined with
 * spaces against the full expected command line. The tests cover the rotate, speed, GIF and encode
 * builders, including which streams are copied, slowed, mapped or dropped and the filter graphs
 * used for overlays, text marks and music mixing. No program is run, so these tests need no ffmpeg
 * binary.
 */
package com.lemon.faceu.common.ffmpeg;

import static org.junit.Assert.assertEquals;

import com.draletro.beauty.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class FFmpegCommandsTest {

    /**
     * Joining with spaces turns the array into one comparable string. An argument that itself
     * contains spaces would look the same as several arguments.
     */
    private static String line(String[] args) {
        return String.join(" ", args);
    }

    @Test
    public void rotateAndSpeedCopyStreamsOrSlowDownTheClip() {
        // Rotation copies all streams and only writes a rotate tag on the first video stream.
        assertEquals("-y -i in.mp4 -c copy -metadata:s:v:0 rotate=90 out.mp4",
                line(FFmpegCommands.rotateCommand("in.mp4", "out.mp4", 90)));
        // The true case halves the speed with setpts=2.0*PTS and drops the sound with -an. The
        // false case is a plain stream copy.
        assertEquals("-y -i in.mp4 -filter:v setpts=2.0*PTS -an out.mp4",
                line(FFmpegCommands.speedCommand("in.mp4", "out.mp4", true)));
        assertEquals("-y -i in.mp4 -c copy out.mp4",
                line(FFmpegCommands.speedCommand("in.mp4", "out.mp4", false)));
    }

    @Test
    public void gifStretchesTheOverlayOverTheFramesAtTheChosenSpeed() {
        // Without an overlay the GIF is 10 fps, 320 wide, with -2 giving an even height that keeps
        // the aspect ratio. -loop 0 makes it loop forever.
        assertEquals("-y -i in.mp4 -vf fps=10,scale=320:-2 -loop 0 out.gif",
                line(FFmpegCommands.gifCommand("in.mp4", null, "out.gif", false)));
        // With an overlay and the slow flag, the video is slowed first, then scale2ref sizes the
        // overlay image to the video frame, and the overlay is laid at 0:0.
        assertEquals("-y -i in.mp4 -i text.png -filter_complex "
                        + "[0:v]setpts=2.0*PTS,fps=10,scale=320:-2[v];[1:v][v]scale2ref[mark][base];[base][mark]overlay=0:0"
                        + " -loop 0 out.gif",
                line(FFmpegCommands.gifCommand("in.mp4", "text.png", "out.gif", true)));
    }

    /**
     * In these cases a true fifth argument gives -crf 18 and a false one gives -crf 23. Music
     * without muting is mixed with the original sound by amix, lasting as long as the first input.
     * With 1 as the seventh argument, the text is drawn at x=16 and y=h-th-16, which is 16 pixels
     * in from the left and bottom edges.
     */
    @Test
    public void encodeKeepsOrDropsSoundAndPlacesTheMarkAsThePhoneWasHeld() {
        // nothing to draw: the original sound is kept if there is one
        assertEquals("-y -i in.mp4 -map 0:v -map 0:a? -c:v libx264 -crf 18 out.mp4",
                line(FFmpegCommands.encodeCommand("in.mp4", null, null, false, true, null, 0, 0, "out.mp4")));
        // muted without music: no sound; an upload copy is smaller; rotation is marked
        assertEquals("-y -i in.mp4 -map 0:v -an -c:v libx264 -crf 23 -metadata:s:v:0 rotate=270 out.mp4",
                line(FFmpegCommands.encodeCommand("in.mp4", null, null, true, false, null, 0, 270, "out.mp4")));
        // overlay, mark bottom-right of a phone turned once, music mixed with the original sound
        assertEquals("-y -i in.mp4 -i o.png -i m.mp3 -filter_complex "
                        + "[1:v][0:v]scale2ref[mark][base];[base][mark]overlay=0:0[ov];"
                        + "[ov]drawtext=text='Beauty':fontcolor=white:fontsize=h/20:x=16:y=h-th-16[wm];"
                        + "[0:a][2:a]amix=inputs=2:duration=first[mix]"
                        + " -map [wm] -map [mix] -shortest -c:v libx264 -crf 18 out.mp4",
                line(FFmpegCommands.encodeCommand("in.mp4", "o.png", "m.mp3", false, true, "Beauty", 1, 0, "out.mp4")));
        // muted with music: the music alone
        assertEquals("-y -i in.mp4 -i m.mp3 -map 0:v -map 1:a -shortest -c:v libx264 -crf 18 out.mp4",
                line(FFmpegCommands.encodeCommand("in.mp4", null, "m.mp3", true, true, null, 0, 0, "out.mp4")));
    }
}
