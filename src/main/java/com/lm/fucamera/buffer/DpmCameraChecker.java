/*
 * Reports whether device policy allows camera use, so failures caused by an admin restriction can
 * be told apart from other open failures.
 */
package com.lm.fucamera.buffer;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

public class DpmCameraChecker 
{

	/**
	 * 相机是否允许
	 */
	public static boolean isCameraEnabled(Context context)
	{
		DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		if (devicePolicyManager != null) {
			// A null admin asks whether any active admin disables the camera; if the service is
			// unavailable, the camera is treated as enabled.
			return !devicePolicyManager.getCameraDisabled(null);
		}
		return true;
	}

}
