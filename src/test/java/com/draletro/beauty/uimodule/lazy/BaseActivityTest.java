/*
 * Tests BaseActivity and BaseFragment through small subclasses: HostActivity keeps the content
 * frame handed to initContent, lets a test switch Back on and off, and logs each onFragmentResult
 * as "request:result:content", while Page logs the visibility, finish and result hooks its base
 * calls. The tests cover layout inflation, a ConfirmFragment answering its request code, Back
 * cancelling the top page, nested pages on a child fragment manager, popup pages, and a
 * CommonDialog returning its answer to a page. Fragment transactions are posted, so the main
 * looper is idled before the fragment list or views are read.
 */
package com.draletro.beauty.uimodule.lazy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.uimodule.R;
import com.draletro.beauty.uimodule.dialog.CommonDialog;
import com.draletro.beauty.uimodule.widget.ConfirmFragment;
import com.draletro.beauty.uimodule.widget.PromptFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class BaseActivityTest {

    public static class HostActivity extends BaseActivity {
        FrameLayout initFrame;
        boolean backAllowed = true;
        final List<String> results = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme has to be set before super.onCreate creates any views.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        protected int getLayoutId() {
            // This layout's tv_mini_dialog_content view is what the inflation test looks for
            // inside the content frame.
            return R.layout.layout_mini_dialog;
        }

        @Override
        protected void initContent(FrameLayout contentLayout, Bundle savedInstanceState) {
            initFrame = contentLayout;
        }

        @Override
        protected boolean isBackAllowed() {
            return backAllowed;
        }

        @Override
        protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {
            // Request 7 with RESULT_OK (-1) and content "Delete?" logs "7:-1:Delete?"; a null
            // bundle logs the content as null, as in "3:0:null".
            results.add(requestCode + ":" + resultCode + ":" + (data == null ? null : data.getCharSequence(ConfirmFragment.CONTENT_KEY)));
        }
    }

    /**
     * A page that writes down what its base tells it.
     */
    public static class Page extends BaseFragment {
        /**
         * Hook names in the order the base calls them.
         */
        final List<String> events = new ArrayList<>();

        @Override
        protected void onFragmentInvisible(BaseFragment fragment) {
            events.add("invisible");
        }

        @Override
        protected void onFragmentFinish(BaseFragment fromFragment) {
            events.add("finish");
        }

        @Override
        protected void onFragmentVisible() {
            events.add("visible");
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Bundle data, Bundle extra) {
            events.add("result " + requestCode + " " + resultCode);
        }
    }

    public static class PopupPage extends Page {
        @Override
        protected boolean isPopupStyle() {
            // A popup child does not hide the page under it, so that page logs no invisible or
            // visible around it, as the last part of the nested test shows.
            return true;
        }
    }

    /**
     * Built fresh in setUp for each test.
     */
    HostActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    Fragment topFragment() {
        return topFragment(activity.getSupportFragmentManager());
    }

    static Fragment topFragment(FragmentManager fm) {
        // Idling first commits pending transactions; the last fragment in the list is taken as the
        // newest, and an empty list would throw.
        ShadowLooper.idleMainLooper();
        List<Fragment> fragments = fm.getFragments();
        return fragments.get(fragments.size() - 1);
    }

    @Test
    public void layoutIsInflatedIntoTheContentFrameHandedToInitContent() {
        assertNotNull(activity.initFrame);
        assertEquals(R.id.fl_base_activity_content, activity.initFrame.getId());
        assertNotNull(activity.initFrame.findViewById(R.id.tv_mini_dialog_content));
    }

    @Test
    public void confirmPromptReturnsItsAnswerToTheScreen() {
        Bundle args = new Bundle();
        args.putCharSequence(ConfirmFragment.CONTENT_KEY, "Delete?");
        args.putString(PromptFragment.POSITIVE_KEY, "OK");
        // Request code 7 must come back unchanged in the logged result.
        activity.startFragment(7, ConfirmFragment.class, args);
        ShadowLooper.idleMainLooper();

        TextView content = (TextView) activity.findViewById(R.id.tv_confirm_fragment_content);
        assertEquals("Delete?", content.getText().toString());
        activity.findViewById(R.id.btn_positive).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("[7:" + Activity.RESULT_OK + ":Delete?]", activity.results.toString());
        // Null means the confirm fragment's views have been removed from the screen.
        assertNull(activity.findViewById(R.id.tv_confirm_fragment_content));
    }

    @Test
    public void backFinishesThePageOnTopAsCancelled() {
        activity.startFragment(3, Page.class, null);
        ShadowLooper.idleMainLooper();
        // True means the key was consumed; the page set no result, so it is reported as
        // RESULT_CANCELED (0) with null data.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("[3:" + Activity.RESULT_CANCELED + ":null]", activity.results.toString());
    }

    @Test
    public void backNavigationIsIgnoredWhenNotAllowed() {
        activity.backAllowed = false;
        // With backAllowed false the activity keeps running; switched back on, the same call
        // finishes it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.backAllowed = true;
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPageStartedOnAPageCoversItUntilItFinishes() {
        activity.startFragment(1, Page.class, null);
        Page page = (Page) topFragment();
        assertTrue(page.isFragmentShown());

        // A page's own startFragment puts the child on that page's child fragment manager, not the
        // activity's.
        page.startFragment(2, Page.class, null);
        Page child = (Page) topFragment(page.getChildFragmentManager());
        assertFalse(page.isFragmentShown());
        child.setResult(Activity.RESULT_OK);
        child.finish();
        // invisible is logged when the child covers the page; finishing it then gives the result
        // with RESULT_OK (-1), the finish hook, and visible again.
        assertEquals("[invisible, result 2 -1, finish, visible]", page.events.toString());
        assertTrue(page.isFragmentShown());

        page.events.clear();
        // A popup child finished without setResult gives result code 0 and the finish hook, with
        // no visibility events.
        page.startFragment(3, PopupPage.class, null);
        ((Page) topFragment(page.getChildFragmentManager())).finish();
        assertEquals("[result 3 0, finish]", page.events.toString());
    }

    @Test
    public void dialogAnswerComesBackToThePage() {
        activity.startFragment(1, Page.class, null);
        Page page = (Page) topFragment();
        CommonDialog dialog = new CommonDialog();
        dialog.setContent("Leave without saving?");
        dialog.setConfirmText("Leave");
        // Request code 9 is the one the dialog answer must carry back to the page.
        page.showDialogForResult(9, dialog);
        ShadowLooper.idleMainLooper();

        // getDialog is only non-null after the show was committed by the idle above.
        dialog.getDialog().findViewById(R.id.btn_confirm_dialog_ok).performClick();
        assertEquals("[result 9 -1]", page.events.toString());
    }
}
