/*
 * Hooks for share-panel events; PictureDecorateFragment calls showSharePanel and enableShareType
 * on its PictureShareStatus instance.
 */
package com.draletro.beauty.decorate;

import com.lm.components.share.ShareType;

public interface SharePanelCallback {

    void showSharePanel();

    void enableShareType(ShareType shareType);


    void disableShareType(ShareType shareType);


    void highlightShareType(ShareType shareType);

    void hideShareType(ShareType shareType);

    void refreshShareType(ShareType shareType);
}
