/*
 * Builds a msg_feed_back request that reports a state for one or several message ids exchanged
 * with a contact. Either constructor fills the params map with the account uid, token and current
 * msgid, the contact id as fuid, a remapped state, and the ids as a JSON array of strings.
 * Construction only prepares the data: nothing is sent until start posts the map to the
 * single-chat feedback endpoint.
 */
package com.lemon.faceu.common.http;

import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.config.ApiEndpoints;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

//消息反馈
public class MsgFeedbackScene {

	static final String TAG = "HttpSceneMsgFeedback";
	Map<String, Object> params = new HashMap<String, Object>();

	public MsgFeedbackScene(String talkerid, int state, long id) {
		params.put("uid", AppEnvironment.getInstance().getAccount().getUid());
		params.put("token", AppEnvironment.getInstance().getAccount().getToken());
		params.put("msgid", String.valueOf(AppEnvironment.getInstance().getAccount().getMsgId()));
		params.put("fuid", talkerid);

		// The incoming state is remapped before sending: 4 becomes 1, 8 becomes 2, -1 becomes 3,
		// and any other value becomes 0. For example, state 8 is sent as "2" and state 5 as "0".
		if (state == 4) state = 1;
		else if (state == 8) state = 2;
        else if (state == -1) {
			state = 3;
        }
		else state = 0;

		params.put("state", String.valueOf(state));

		JSONArray idlist = new JSONArray();
		idlist.put(String.valueOf(id));
		params.put("idlist", idlist);

        Logger.d(TAG, "talkerid:" + talkerid + ",state:" + state + ",idlist: " + idlist);
	}

	/**
	 * Same parameters and state mapping as the single-id constructor, but each id goes into idlist
	 * in list order; an empty list sends an empty array.
	 */
	public MsgFeedbackScene(String talkerid, int state, List<Long> ids) {
		params.put("uid", AppEnvironment.getInstance().getAccount().getUid());
		params.put("token", AppEnvironment.getInstance().getAccount().getToken());
		params.put("msgid", String.valueOf(AppEnvironment.getInstance().getAccount().getMsgId()));
		params.put("fuid", talkerid);

		if (state == 4) state = 1;
		else if (state == 8) state = 2;
		else if (state == -1) state = 3;
		else state = 0;

		params.put("state", String.valueOf(state));

		JSONArray idlist = new JSONArray();
		for (int i = 0; i < ids.size(); ++i) {
			idlist.put(String.valueOf(ids.get(i)));
		}
		params.put("idlist", idlist);
		Logger.d(TAG, "talkerid:" + talkerid + ",state:" + state + ",idlist: " + idlist);
	}

	public void start() {
		AppEnvironment.getInstance().getRequestSender().sendRequest(ApiEndpoints.fbSingleChatUrl, "msg_feed_back", params);
	}
}
