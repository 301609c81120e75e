package com.draletro.beauty.posture;

import android.text.TextUtils;

/**
 * A pose as the overlay shows it: the full picture for each camera ratio (9:16, 3:4, 1:1), the
 * thumbnail, and whether the thumbnail sits on the left of the screen. Two infos with the same
 * pictures and side are the same pose.
 */
public class PostureInfo {

    private final String imageUrl9x16;
    private final String imageUrl3x4;
    private final String imageUrl1x1;
    private final String thumbUrl;
    private final boolean left;

    public PostureInfo(String imageUrl9x16, String imageUrl3x4, String imageUrl1x1, String thumbUrl, boolean left) {
        this.imageUrl9x16 = imageUrl9x16;
        this.imageUrl3x4 = imageUrl3x4;
        this.imageUrl1x1 = imageUrl1x1;
        this.thumbUrl = thumbUrl;
        this.left = left;
    }

    public String getImageUrl9x16() {
        return imageUrl9x16;
    }

    public String getImageUrl3x4() {
        return imageUrl3x4;
    }

    public String getImageUrl1x1() {
        return imageUrl1x1;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public boolean isLeft() {
        return left;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PostureInfo)) {
            return false;
        }
        PostureInfo other = (PostureInfo) o;
        return left == other.left
                && TextUtils.equals(imageUrl9x16, other.imageUrl9x16)
                && TextUtils.equals(imageUrl3x4, other.imageUrl3x4)
                && TextUtils.equals(imageUrl1x1, other.imageUrl1x1)
                && TextUtils.equals(thumbUrl, other.thumbUrl);
    }

    @Override
    public int hashCode() {
        int result = imageUrl9x16 == null ? 0 : imageUrl9x16.hashCode();
        result = 31 * result + (imageUrl3x4 == null ? 0 : imageUrl3x4.hashCode());
        result = 31 * result + (imageUrl1x1 == null ? 0 : imageUrl1x1.hashCode());
        result = 31 * result + (thumbUrl == null ? 0 : thumbUrl.hashCode());
        return 31 * result + (left ? 1 : 0);
    }
}
