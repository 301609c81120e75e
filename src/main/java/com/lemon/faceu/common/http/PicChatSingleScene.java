/*
 * Sends an already uploaded picture, named by file name and key, to a list of receivers and
 * reports a result for each receiver. start hands the request to the app's send queue, and the
 * reply arrives in onSceneSuccess or onSceneFailed. Both paths build one MsgInfo per receiver from
 * the template msgInfo and pass the list, together with the template, to the ListCallback. A
 * failed reply whose ret is 4010 is still parsed as a result.
 */
package com.lemon.faceu.common.http;

import com.lemon.faceu.common.data.MsgInfo;
import com.lemon.faceu.common.config.ApiEndpoints;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.push.PushService;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicChatSingleScene implements HttpScene.HttpSceneListener {

	static final String TAG = "HttpScenePicChatSingle";

	String fileName;
	String fileKey;
	MsgInfo msgInfo;
	List<String> receiverIds;
	int burnTime;
	PushService.ListCallback callback;

	public PicChatSingleScene(String fileName, String fileKey, MsgInfo msgInfo, List<String> receiverIds, int nBurnTime, PushService.ListCallback callback) {
		this.fileName = fileName;
		this.fileKey = fileKey;
		this.burnTime = nBurnTime;
		this.msgInfo = msgInfo;
		this.receiverIds = receiverIds;
		this.callback = callback;
	}

	public void start() {
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("uid", AppEnvironment.getInstance().getAccount().getUid());
		params.put("token", AppEnvironment.getInstance().getAccount().getToken());
		params.put("msgid", String.valueOf(AppEnvironment.getInstance().getAccount().getMsgId()));

		JSONArray jsFrdList = new JSONArray();
		for (int i = 0; i < receiverIds.size(); i++) {
			jsFrdList.put(receiverIds.get(i));
		}

		params.put("frdlist", jsFrdList);
		params.put("burntime", String.valueOf(burnTime));
		params.put("filename", fileName);
		params.put("key", fileKey);

		HttpScene scene = new HttpScene(ApiEndpoints.picChatSingleUrl, params, null);
		// With a null looper argument, the send queue has no looper to post to, so it calls this
		// listener directly.
		AppEnvironment.getInstance().getSendQueue().enqueue(scene, "pic_chat_single", this, null);
		Logger.i(TAG, "SinglePicSendProcessor, PicChatSingle start");
	}

	@Override
	public void onSceneSuccess(HttpScene scene, JSONObject data) {
		try {
			parseResponse(data);
		} catch (JSONException e) {
			Logger.e(TAG, "parse data failed, " + e.getMessage());
			// Passes null data so that onSceneFailed skips its ret 4010 check and does not parse
			// the same unreadable reply again; the caller gets the plain failure list.
			onSceneFailed(scene, null);
		}
	}

	void parseResponse(JSONObject resp) throws JSONException {
		// data holds JSON text rather than a nested object, so it is read as a string and parsed a
		// second time.
		String datastr = resp.getString("data");
		Logger.i(TAG, "datastr: " + datastr);

		JSONObject jsData = new JSONObject(datastr);

		List<MsgInfo> retMsgs = new ArrayList<MsgInfo>();
		Map<String, MsgInfo> fuid2MsgInfo = new HashMap<String, MsgInfo>();

		// Every receiver starts in state 3 with zero local, message and server ids, and keeps that
		// state if the reply does not mention it. With duplicate receiver ids, the map keeps only
		// the last item, so only that one can be updated.
		for (int i = 0; i < receiverIds.size(); i++) {
			MsgInfo item = new MsgInfo();
			item.setTalkerId(receiverIds.get(i));
			item.setLocalId(0L);
			item.setState(3);
			item.setChatTime(msgInfo.getChatTime());
			item.setCreateTime(msgInfo.getCreateTime());
			item.setReadState(0);
			item.setMsgType(1);
			item.setDirection(0);
			item.setMsgId(0L);
			item.setBurnTime(msgInfo.getBurnTime());
			item.setContentSize(msgInfo.getContentSize());
			item.setServerId(0L);
			item.setGroupId(msgInfo.getGroupId());

			retMsgs.add(item);
			fuid2MsgInfo.put(item.getTalkerId(), item);
		}

		long chattime = jsData.optLong("chattime");
		JSONArray frds = jsData.optJSONArray("chatid");
		// Each chatid entry names a receiver that got the picture: its message moves to state 2
		// and takes the server chat id and the shared chattime. An entry whose uid is not among
		// the receivers is logged and skipped.
		for (int i = 0; i < frds.length(); i++) {
			JSONObject item = frds.getJSONObject(i);
			String fuid = item.getString("uid");
			long msgid = item.getLong("chatid");
			int chatvr = StringUtils.parseInt(item.optString("chatvr"));

			MsgInfo msg = fuid2MsgInfo.get(fuid);
			if (msg == null) {
				Logger.e(TAG, "can't found msginfo for userId: " + fuid);
				continue;
			}

			msg.setState(2);
			msg.setChatTime(chattime);
			msg.setServerId(msgid);
			Logger.i(TAG, "picchat succ, talkerid:%s, marksucc, another srvid:%d", fuid, msgid);

			// Only a chatvr of 4 is written to contact storage; any other value leaves the stored
			// version alone.
			if (chatvr == 4) {
				AppEnvironment.getInstance().getAccount().getContactStorage().updateChatVersion(fuid, chatvr);
			}
		}

		JSONArray failJs = jsData.optJSONArray("failuser");
		for (int i = 0; i < failJs.length(); i++) {
			JSONObject item = failJs.getJSONObject(i);
			String fuid = item.getString("uid");
			int code = item.getInt("code");
			Logger.i(TAG, "picchat succ, talkerid:%s, markfail", fuid);

			// receivers rejected with code 1008 are marked as failed
			if (1008 == code) {
				MsgInfo msg = fuid2MsgInfo.get(fuid);
				if (msg != null) {
					msg.setState(10);
				}
			}

		}

		if (callback != null) {
			callback.onListLoaded(true, msgInfo, retMsgs);
		}
	}

	@Override
	public void onSceneFailed(HttpScene scene, JSONObject data) {

		try {
			// A failure reply with ret 4010 still carries per-receiver results and is handled like
			// success, including the callback with true. A JSONException here, or inside that
			// parse before its callback, falls through to the failure path below.
			if (data != null) {
				int nRet = data.getInt("ret");
				if (nRet == 4010) {
					parseResponse(data);
					return;
				}
			}
		} catch (JSONException e) {
			Logger.e(TAG, "parse data failed");
		}

		Logger.i(TAG, "picchat fail, talkerid:%s", msgInfo.getTalkerId());
		// Every receiver is reported in state 3 with the same template fields as in parseResponse,
		// and the callback gets false.
		List<MsgInfo> retMsgs = new ArrayList<MsgInfo>();
		for (int i = 0; i < receiverIds.size(); i++) {
			MsgInfo item = new MsgInfo();
			item.setTalkerId(receiverIds.get(i));
			item.setLocalId(0L);
			item.setState(3);
			item.setChatTime(msgInfo.getChatTime());
			item.setCreateTime(msgInfo.getCreateTime());
			item.setReadState(0);
			item.setMsgType(1);
			item.setDirection(0);
			item.setMsgId(0L);
			item.setBurnTime(msgInfo.getBurnTime());
			item.setContentSize(msgInfo.getContentSize());
			item.setServerId(0L);
			item.setGroupId(msgInfo.getGroupId());

			retMsgs.add(item);
		}

		if (callback != null) {
			callback.onListLoaded(false, msgInfo, retMsgs);
		}
	}

}
