/*
 * Robolectric tests of three dialog widgets, each built on a bare Activity that is created fresh
 * before every test. The ConfirmDialog tests check that texts and listeners set before show reach
 * the views, that button clicks reach their listeners, and that unset labels fall back to
 * defaults. The PermissionDialog test checks that it stays open on Back, and the MenuDialog test
 * checks that its second row appears once that row is given text. Clicks are recorded in the
 * shared clicks list, so a test can assert their order with one string comparison.
 */
package com.draletro.beauty.uimodule.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.uimodule.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class ConfirmDialogTest {

    Activity activity;
    /**
     * Each entry is the listener's name followed by the which value it received, so an OK click
     * then a Cancel click reads "[ok0, cancel1]". JUnit makes a new instance for each test, so the
     * list starts empty every time.
     */
    final List<String> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The listener dismisses the dialog itself. The isShowing checks after a click therefore
     * expect it to be closed.
     */
    DialogInterface.OnClickListener record(final String name) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clicks.add(name + which);
                dialog.dismiss();
            }
        };
    }

    @Test
    public void okAndCancelCallTheirListenersWithTheTextsSetBeforeShow() {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setContentText("Install?");
        dialog.setOkText("Install");
        dialog.setCancelText("Later");
        dialog.setOkListener(record("ok"));
        dialog.setCancelListener(record("cancel"));
        dialog.show();

        assertEquals("Install?", ((TextView) dialog.findViewById(R.id.textview_confirm_dialog_content)).getText().toString());
        Button cancel = (Button) dialog.findViewById(R.id.btn_confirm_dialog_cancel);
        assertEquals("Later", cancel.getText().toString());
        // By the expected list, OK reports which 0 and Cancel reports which 1.
        dialog.findViewById(R.id.btn_confirm_dialog_ok).performClick();
        assertFalse(dialog.isShowing());

        // The dialog is shown again and the Cancel Button found before the first dismissal is
        // reused, so this relies on the dialog keeping the same views across show calls.
        dialog.show();
        cancel.performClick();
        assertEquals("[ok0, cancel1]", clicks.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void unsetLabelsFallBackToDefaults() {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        // A null label and an empty label are both treated as unset, and each falls back to its
        // default.
        dialog.setOkText(null);
        dialog.setCancelText("");
        dialog.show();
        assertEquals("OK", ((Button) dialog.findViewById(R.id.btn_confirm_dialog_ok)).getText().toString());
        assertEquals("Cancel", ((Button) dialog.findViewById(R.id.btn_confirm_dialog_cancel)).getText().toString());
    }

    /**
     * Sends a full Back press as a down event followed by an up event, then drains the main looper
     * so that any dismissal posted by the key handling has run before the caller checks isShowing.
     */
    static void pressBack(android.app.Dialog dialog) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void permissionDialogSwallowsBack() {
        PermissionDialog dialog = new PermissionDialog(activity);
        dialog.show();
        pressBack(dialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void menuDialogShowsTheSecondRowOnceItHasText() {
        MenuDialog dialog = new MenuDialog(activity);
        dialog.setContent("Save");
        dialog.show();
        View secondRow = dialog.findViewById(R.id.rl_menu_dialog_content_second);
        // The second row stays GONE while it has no text. Setting its text after show updates the
        // dialog that is already showing, without calling show again.
        assertEquals(View.GONE, secondRow.getVisibility());

        dialog.setSecondContent("Share");
        assertEquals(View.VISIBLE, secondRow.getVisibility());
        assertEquals("Share", ((TextView) dialog.findViewById(R.id.tv_menu_dialog_content_second)).getText().toString());
    }
}
