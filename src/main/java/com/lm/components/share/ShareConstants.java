/*
 * Error codes and messages passed to ShareListener.onError: code 1 with MSG_ACTIVITY_FINISHED when
 * the Activity is gone or finishing, and code 2 with the exception text when a share throws.
 */
package com.lm.components.share;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ShareConstants {

    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorCode{
    }
    public static final int ERROR_ACTIVITY_FINISHED = 1;
    public static final int ERROR_SHARE_FAILED = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ShareMessage{
    }

    public static final String MSG_ACTIVITY_FINISHED = "activity has finish or recycler!";
    public static final String MSG_SHARE_FAILURE = "share failure!";
}
