/*
 * Makes sure the app may record audio. When the microphone permission is missing it asks the
 * system; if the user refuses with never-ask-again, it shows an in-app dialog whose OK button
 * opens the app settings. Each prompt shown and each answer to the system prompt is reported as an
 * event tagged permission=mic. The dialogShowing flag keeps a second dialog from opening while one
 * is up; both buttons and the dismiss and cancel listeners clear it.
 */
package com.draletro.beauty.camera.controller.main.permission;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;

import com.lemon.base.permission.PermissionCallback;
import com.lemon.base.permission.PermissionHelper;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.permission.PermissionUtils;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.R;
import com.draletro.beauty.datareport.manager.DataReporter;
import com.draletro.beauty.datareport.manager.ReportChannel;
import com.draletro.beauty.uimodule.widget.ConfirmDialog;

import java.util.HashMap;
import java.util.Map;

public class PermissionController {
    private static final String TAG = "PermissionController";
    /**
     * Set to true right after the dialog is shown, and cleared by either button and by the
     * dialog's dismiss and cancel listeners.
     */
    public boolean dialogShowing = false;

    public void checkAudioPermission(final Activity activity) {
        // Uses the application context, so the check works even when activity is null.
        if (PermissionHelper.hasPermissions(AppEnvironment.getInstance().getContext(), new String[]{Manifest.permission.RECORD_AUDIO}) ) {
            Logger.i(TAG, "checkShowAudioPermission: already got audio permission");
            return ;
        }
        if (activity != null) {
            final Map<String, String> reportParams = new HashMap<>();
            reportParams.put("permission", "mic");
            PermissionCallback requestPermissionCallback = new PermissionCallback() {
                @Override
                public void onResult(boolean isGranted) {
                    if (!isGranted) {
                        // A plain refusal is only reported; the settings dialog appears only once
                        // the system will no longer ask.
                        if (PermissionHelper.isNeverAskAgain(activity, Manifest.permission.RECORD_AUDIO)) {
                            showAudioPermissionDialog(activity);
                        }
                        DataReporter.report("click_reject_sys_popup",
                                reportParams,
                                new ReportChannel[]{ReportChannel.TOUTIAO});
                    } else {
                        DataReporter.report("click_allow_sys_popup",
                                reportParams,
                                new ReportChannel[]{ReportChannel.TOUTIAO});
                    }
                }

                @Override
                public void onRetry() {
                    // Requests again with this same callback, so later answers are handled and
                    // reported here too.
                    PermissionHelper.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, this);
                }
            };
            PermissionHelper.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, requestPermissionCallback);
            DataReporter.report("show_target_sys_popup",
                    reportParams,
                    new ReportChannel[]{ReportChannel.TOUTIAO});
        } else {
            // activity is null on this branch, so showAudioPermissionDialog returns at once and
            // nothing is shown.
            showAudioPermissionDialog(activity);
        }
    }

    public void showAudioPermissionDialog(final Activity activity) {
        if (dialogShowing || activity == null) {
            return ;
        }
        final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setOkListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PermissionUtils.openAppSettings(activity);
                dialogShowing = false;
                dialog.dismiss();
            }
        });

        confirmDialog.setCancelListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogShowing = false;
                dialog.dismiss();
            }
        });

        // The dismiss and cancel listeners clear the flag for closings that bypass both buttons.
        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialogShowing = false;
            }
        });

        confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogShowing = false;
            }
        });

        confirmDialog.setTitleText(activity.getString(R.string.str_mic_permission_closed));
        confirmDialog.setContentText(activity.getString(R.string.str_open_mic_perm_request));
        confirmDialog.setCancelText(activity.getString(R.string.str_cancel));
        confirmDialog.setOkText(activity.getString(R.string.str_open_mic_perm));
        confirmDialog.show();
        // Set after show(), so later calls are ignored until a button or listener clears it.
        dialogShowing = true;
        Map<String, String> reportParams = new HashMap<>();
        reportParams.put("permission", "mic");
        DataReporter.report("show_target_own_popup",
                reportParams,
                new ReportChannel[]{ReportChannel.TOUTIAO});
    }
}
