/*
 * Checks how BaseActivity and StatusBarCompat set up the status bar: a plain screen gets the app's
 * bar colour, dark mode toggles the light-status-bar flag on the decor view, a full-screen screen
 * starts with FLAG_FULLSCREEN, applyStatusBar clears it and refresh sets it again, and the
 * reported bar height matches the system dimension. Each test builds its own screen through
 * Robolectric, and has tests single bits in a flags word.
 */
package com.draletro.beauty.uimodule.statusbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.uimodule.R;
import com.draletro.beauty.uimodule.lazy.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class StatusBarCompatTest {

    /**
     * Only sets the theme; the bar handling being tested comes from BaseActivity.
     */
    public static class PlainScreen extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }
    }

    public static class FullScreen extends PlainScreen {
        @Override
        protected boolean isFullScreen() {
            // Turning this on is all that separates this screen from PlainScreen.
            return true;
        }
    }

    static boolean has(int flags, int flag) {
        // True when any bit of flag is set in flags, e.g. has(0b0110, 0b0010) is true.
        return (flags & flag) != 0;
    }

    @Test
    public void screensGetTheDefaultBarColourAndDarkModeTurnsItsIconsDark() {
        PlainScreen screen = Robolectric.buildActivity(PlainScreen.class).setup().get();
        // The default bar colour is read from the same colour resource the screen resolves.
        assertEquals(ContextCompat.getColor(screen, R.color.status_bar_color), screen.getWindow().getStatusBarColor());

        View decor = screen.getWindow().getDecorView();
        // Takes no activity argument, yet changes this screen's decor flags.
        StatusBarCompat.setStatusBarDarkMode(true);
        // The light-status-bar flag makes the system draw dark icons on the bar.
        assertTrue(has(decor.getSystemUiVisibility(), View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
        StatusBarCompat.setStatusBarDarkMode(false);
        assertEquals(false, has(decor.getSystemUiVisibility(), View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
    }

    @Test
    public void fullScreenScreensHideTheBarUntilItIsAppliedAgain() {
        FullScreen screen = Robolectric.buildActivity(FullScreen.class).setup().get();
        assertTrue(has(screen.getWindow().getAttributes().flags, WindowManager.LayoutParams.FLAG_FULLSCREEN));
        // Applying the bar clears the full-screen flag; refresh sets it again because the screen
        // reports full-screen.
        BaseActivity.applyStatusBar(screen);
        assertEquals(false, has(screen.getWindow().getAttributes().flags, WindowManager.LayoutParams.FLAG_FULLSCREEN));
        BaseActivity.refresh(screen);
        assertTrue(has(screen.getWindow().getAttributes().flags, WindowManager.LayoutParams.FLAG_FULLSCREEN));
    }

    @Test
    public void barHeightIsTheSystemDimension() {
        PlainScreen screen = Robolectric.buildActivity(PlainScreen.class).setup().get();
        // Looked up by name in the framework package, so the expected value is whatever the system
        // defines.
        int id = screen.getResources().getIdentifier("status_bar_height", "dimen", "android");
        assertEquals(screen.getResources().getDimensionPixelSize(id), StatusBarCompat.getStatusBarHeight(screen));
    }
}
