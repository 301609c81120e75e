/*
 * Shows a round avatar image with a small gender tag, both sized from attributes at construction,
 * 96dp and 24dp by default. loadAvatar fetches the image by URL through Glide and picks a tag icon
 * from the gender code; setGenderTagVisible only toggles the tag.
 */
package com.draletro.beauty.uimodule.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.draletro.beauty.uimodule.R;
import com.lemon.faceu.common.utils.DisplayUtils;

public class UserAvatarView extends RelativeLayout {

    Context mContext;
    RelativeLayout avatarLayout;
    CircleImageView avatarImage;
    ImageView genderTagImage;

    public UserAvatarView(Context context) {
        this(context, null);
    }

    public UserAvatarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserAvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.layout_common_user_avatar, this);
        // The application context is kept for Glide, so loads are tied to the app's lifetime
        // rather than to an activity's.
        mContext = context.getApplicationContext();
        avatarLayout = (RelativeLayout) findViewById(R.id.rl_common_user_avatar);
        avatarImage = (CircleImageView) findViewById(R.id.iv_common_user_avatar);
        genderTagImage = (ImageView) findViewById(R.id.iv_common_user_avatar_gender_tag);

        int avatarSize;
        int genderTagSize;

        // When attrs is null, both sizes fall back to their defaults.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonUserAvatar, defStyleAttr, 0);
        avatarSize = typedArray.getDimensionPixelSize(R.styleable.CommonUserAvatar_avatarSize, DisplayUtils.dpToPx(96));
        genderTagSize = typedArray.getDimensionPixelSize(R.styleable.CommonUserAvatar_tagSize, DisplayUtils.dpToPx(24));
        typedArray.recycle();

        LayoutParams avatarParams = (LayoutParams) avatarImage.getLayoutParams();
        avatarParams.width = avatarSize;
        avatarParams.height = avatarSize;
        avatarImage.setLayoutParams(avatarParams);

        LayoutParams genderParams = (LayoutParams) genderTagImage.getLayoutParams();
        genderParams.width = genderTagSize;
        genderParams.height = genderTagSize;
        genderTagImage.setLayoutParams(genderParams);
    }

    public void loadAvatar(String imageUrl, int gender) {
        int genderTagRes = 0;
        // Gender 1 gives the male tag and 2 the female tag; any other value keeps whatever tag was
        // shown before.
        if (gender == 1) {
            genderTagRes = R.drawable.ic_gender_tag_male;
        } else if (gender == 2) {
            genderTagRes = R.drawable.ic_gender_tag_female;
        }

        com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions();
        // Loads asynchronously; the empty RequestOptions adds nothing beyond Glide's defaults.
        com.bumptech.glide.Glide.with(mContext).load(imageUrl).apply(requestOptions).into(avatarImage);

        if (genderTagRes != 0) {
            genderTagImage.setImageResource(genderTagRes);
        }
    }

    public void setGenderTagVisible(boolean visible) {
        genderTagImage.setVisibility(visible ? VISIBLE : GONE);
    }
}
