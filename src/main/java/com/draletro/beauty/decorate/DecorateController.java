package com.draletro.beauty.decorate;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.draletro.beauty.R;
import com.draletro.beauty.datareport.manager.DataReporter;
import com.draletro.beauty.uimodule.lazy.BaseChildFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The tool strip of a result page, kept in the page's fl_fragment_tool: the ornament layer above
 * the media (touchLayout), the tool buttons (toolLayout, with the paint button) and their shared
 * alpha, clickable and visible states. Subclasses add their own tools (the sound button).
 */
public abstract class DecorateController extends BaseChildFragment {
    static final String TAG = "DecorateController";

    protected int decorateType;
    protected float contentRatio = 1.0f;
    /**
     * 0 video, 1 picture: which decorate tools are offered.
     */
    protected int type;
    boolean toolClickable = true;
    float toolAlpha = 1.0f;

    protected OrnamentLayout touchLayout;
    protected RelativeLayout toolLayout;
    protected Button paintButton;
    /**
     * The tool buttons that share the strip's alpha and clickable state.
     */
    protected final List<View> toolLayoutItems = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            decorateType = getArguments().getInt("decorate_type", 0);
            contentRatio = getArguments().getFloat("content_ratio", 1.0f);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_decorate_tool, container, false);
        touchLayout = (OrnamentLayout) root.findViewById(R.id.rl_decorate_touch);
        toolLayout = (RelativeLayout) root.findViewById(R.id.rl_decorate_tool_bar);
        paintButton = (Button) root.findViewById(R.id.btn_decorate_paint);
        paintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isActionBlocked()) {
                    return;
                }
                resetSharing();
                paintButton.setSelected(!paintButton.isSelected());
                reportAction("paint");
            }
        });
        toolLayoutItems.add(paintButton);
        initSubclassViews(root);
        refreshState();
        return root;
    }

    @Override
    public void onDestroyView() {
        toolLayoutItems.clear();
        super.onDestroyView();
    }

    /**
     * Adds the subclass's own tools to the strip.
     */
    public abstract void initSubclassViews(View root);

    abstract void setSoundVisible(boolean visible);

    abstract void setSoundSelectedState(boolean isSelected);

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Whether this strip offers the decorate type it was started with.
     */
    public boolean handleDecorateType(int type) {
        return type == decorateType;
    }

    /**
     * The page was uncovered: the tools take their state again.
     */
    public void onFragmentVisible() {
        refreshState();
    }

    /**
     * Applies the strip's alpha and clickable state to all its tools.
     */
    public void refreshState() {
        setToolAlpha(toolAlpha);
        setToolClickable(toolClickable);
    }

    public void setToolAlpha(float alpha) {
        toolAlpha = alpha;
        for (View item : toolLayoutItems) {
            item.setAlpha(alpha);
        }
    }

    public void setToolClickable(boolean clickable) {
        toolClickable = clickable;
        for (View item : toolLayoutItems) {
            item.setClickable(clickable);
        }
    }

    public void setToolVisibility(int visibility) {
        if (toolLayout != null) {
            toolLayout.setVisibility(visibility);
        }
    }

    /**
     * The tool bar is on screen.
     */
    public boolean isBarShowing() {
        return toolLayout != null && toolLayout.getVisibility() == View.VISIBLE;
    }

    public Button getPaintButton() {
        return paintButton;
    }

    public void setOverlayAlpha(float alpha) {
        if (touchLayout != null) {
            touchLayout.setAlpha(alpha);
        }
    }

    /**
     * The ornaments put on the media, drawn as one bitmap to lay over it; null when there are
     * none.
     */
    public Bitmap getCoverBitmap() {
        if (touchLayout == null || touchLayout.getChildCount() == 0
                || touchLayout.getWidth() == 0 || touchLayout.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(touchLayout.getWidth(), touchLayout.getHeight(),
                Bitmap.Config.ARGB_8888);
        touchLayout.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Tool actions are ignored while the tools are not clickable (a save is running).
     */
    boolean isActionBlocked() {
        return !toolClickable;
    }

    /**
     * The media changed: a share panel that is open is closed.
     */
    void resetSharing() {
        Fragment parent = getParentFragment();
        if (parent instanceof DecorateFragment) {
            ((DecorateFragment) parent).resetSharing();
        }
    }

    void reportAction(String action) {
        HashMap<String, String> params = new HashMap<>(2);
        params.put("action", action);
        params.put("type", type == 0 ? "video" : "picture");
        DataReporter.reportEvent("decorate_tool_action", params);
    }

    void reportClickEvent(String event) {
        DataReporter.reportClick(event);
    }
}
