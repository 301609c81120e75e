/*
 * Turns a web page's deep-link request into an activity result. parseParams reads and checks a
 * numeric groupId, and execute hands it back to the calling activity, finishes that activity and
 * reports success or failure to the callback. parseParams must run before execute, because a null
 * params makes execute report failure.
 */
package com.draletro.beauty.webjs.task;

import android.app.Activity;
import android.content.Intent;

import com.lemon.faceu.sdk.utils.Logger;

import org.json.JSONObject;

public class DeepLinkTask extends WebJsTask{

    private static final String TAG = "DeepLinkTask";

    private DeepLinkParams params;

    public DeepLinkTask(Activity activity, TaskCallback callback) {
        super(activity, callback);
    }


    @Override
    public void parseParams(String paramBody) {
        params = new DeepLinkParams();
        try {
            JSONObject json = new JSONObject(paramBody);
            // Parsing to int and back rejects non-numeric text, which the catch then turns into
            // null params. It also normalizes the number, so "007" is stored as "7".
            params.groupId = String.valueOf(Integer.parseInt(json.getString("groupId")));
        } catch (Exception e) {
            Logger.e(TAG,"parse DeepLinkParams exception", e);
            // A null params marks a parse failure, and execute reports that as a failed result.
            params = null;
        }
    }

    @Override
    public boolean isSameTask(WebJsTask another) {
        // The result is false for every input, so a deep-link task never counts as a duplicate of
        // another task.
        boolean result = false;
        if(!(another instanceof DeepLinkTask)){
            return false;
        }

        return result;

    }

    @Override
    public void execute() {

      if(params != null && mActivity != null && !mActivity.isFinishing()){
          if(callback != null){
              // The success callback fires before the result is set and the activity is finished.
              callback.onTaskResult(true, this);
          }
          Intent intent = new Intent();

          // The stored text is parsed again as an int. This cannot fail here, because parseParams
          // already proved it numeric.
          intent.putExtra("groupId", Integer.parseInt(params.groupId));
          mActivity.setResult(Activity.RESULT_OK, intent);
          mActivity.finish();
      }
      else{
          if(callback != null){
              callback.onTaskResult(false, this);
          }
      }
    }


    @Override
    public void cancel() {

    }


    @Override
    public int getType() {
        return 0;
    }



    static class DeepLinkParams {
        String groupId;
    }
}
