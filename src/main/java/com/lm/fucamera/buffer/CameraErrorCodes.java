/*
 * Integer status codes for camera operations: 0 means no error, the 1000s are errors by stage
 * (open, preview, picture, focus, release), and the 2000s are warnings about features that could
 * not be applied.
 */
package com.lm.fucamera.buffer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 相机可能遇到的error code报错码
 */
public class CameraErrorCodes
{

	public static final int ERROR_NONE = 0;

	public static final int ERROR_OPEN = 1001;

	public static final int ERROR_PREVIEW = 1002;

	public static final int ERROR_PICTURE = 1003;

	public static final int ERROR_FOCUS = 1004;

	public static final int ERROR_RELEASE = 1005;


	public static final int WARN_ZOOM = 2001;

	public static final int WARN_FLASH = 2002;

	public static final int WARN_FOCUS_MODE = 2003;

	public static final int WARN_PREVIEW_SIZE = 2004;


	/**
	 * Source retention means this marker is dropped at compile time and never reaches runtime.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface ErrorCodeDef {}
}
