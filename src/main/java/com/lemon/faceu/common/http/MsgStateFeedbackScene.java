/*
 * Builds a msg_feed_back request that reports the delivery result of one message id to a contact.
 * It carries uid, token, msgid, fuid, a state code and a one-element idlist, and start sends it to
 * the single-chat feedback endpoint.
 */
package com.lemon.faceu.common.http;

import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.config.ApiEndpoints;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

//消息反馈
public class MsgStateFeedbackScene {
	static final String TAG = "HttpSceneMsgFeedback";
	Map<String, Object> params = new HashMap<String, Object>();

	public MsgStateFeedbackScene(String talkerid, long id, boolean bSuccess, boolean bRead) {
		params.put("uid", AppEnvironment.getInstance().getAccount().getUid());
		params.put("token", AppEnvironment.getInstance().getAccount().getToken());
		params.put("msgid", String.valueOf(AppEnvironment.getInstance().getAccount().getMsgId()));
		params.put("fuid", talkerid);

		int state = 0;

		// The state is 4 on success and 5 on failure, plus 100 when bRead is set, so a failed but
		// read message sends 105.
		if (bSuccess) {
			if (bRead) {
				state = 104;
			} else {
				state = 4;
			}
		} else {
			if (bRead) {
				state = 105;
			} else {
				state = 5;
			}
		}

		params.put("state", String.valueOf(state));

		JSONArray idlist = new JSONArray();
		idlist.put(String.valueOf(id));
		params.put("idlist", idlist);

		Logger.i(TAG, "talkerid:" + talkerid + ",state:" + state + ",idlist: " + idlist);
	}

	public void start() {
		AppEnvironment.getInstance().getRequestSender().sendRequest(ApiEndpoints.fbSingleChatUrl, "msg_feed_back", params);
	}
}
