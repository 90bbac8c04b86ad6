/*
 * Holds one group's client-side state, namely its name, user list, per-action receive callbacks
 * and user event callbacks, and sends messages for it through the owning DPClient's sockEmit.
 * DPClient.openGroup creates and fills it, and DPClient's event handlers read its callbacks and
 * update its user list as server events arrive. Outgoing payloads carry GN plus data keys and are
 * emitted under 1004 for messages and 1005 for user info.
 */
package kr.co.talmedex.client;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kr.co.talmedex.common.Callback;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GroupInfo {
	/**
	 * Keyed by action name; s3004 and b5001 look up the reply's AN here, so an action with no
	 * entry is silently ignored.
	 */
	private HashMap<String, Callback> actions = new HashMap<String, Callback>(); // 액션별 수신 콜백

	/**
	 * Maps SI to user info; null for non-custevent groups after 3003, and reset to empty on every
	 * 3001.
	 */
	private JSONObject userList = null; 	// 연결된 유저리스트
	private String groupid = null;		// 연결된 그룹아이디
	private Callback callback;					// 연결 완료시 콜백

	private boolean custevent = false;		// 유저관련 메세지 사용시
	private Callback onUserIn;				// 유저 입장시
	private Callback onUserOut;				// 유저 퇴장시
	private Callback onUserUpdated;			// 유저 업데이트 (custinfo가 변경된경우)

	private Callback authCallback; //apikey 인증시 처리

	private DPClient client;

	/**
	 * Package-private so only DPClient creates instances, tying each group to its socket.
	 */
	GroupInfo(DPClient client) {
		super();
		this.client = client;
	}

	/**
	 * Only emits the new info; userList itself is not changed here.
	 */
	public void updateUser(final JSONObject js) {
		Map<String, Object> emitMap = new HashMap<String, Object>();
		emitMap.put("GN", groupid);
		emitMap.put("CI", js);
		send("1005", emitMap);
	}

	/**
	 * 현재 그룹에 메세지 발송
	 * 
	 * @param action
	 * @param msg
	 */
	public void send(final String action, final String msg) {
		try {
			Map<String, Object> emitMap = new LinkedHashMap<String, Object>();
			emitMap.put("GN", groupid);
			emitMap.put("AN", action);
			emitMap.put("MG", msg);
			send("1004", emitMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 타그루프에 보낼때 사용
	 * @param groupname
	 * @param action
	 * @param msg
	 */
	public void sendGroup(final String groupname, final String action, final String msg)  {
		try {
			Map<String, Object> emitMap = new LinkedHashMap<String, Object>();
			// The target group need not be opened on this client; only the GN value differs from
			// send.
			emitMap.put("GN", groupname);
			emitMap.put("AN", action);
			emitMap.put("MG", msg);
			send("1004", emitMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the event code first so the public send(action, msg) overload stays distinct.
	 */
	private void send(final String code, final Map<String, Object> map) {
		try {
			client.sockEmit(code, map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onReceive(final String key, final Callback callback) {
		// Registering the same key again replaces the earlier callback.
		actions.put(key, callback);
	}

	public HashMap<String, Callback> getActions() {
		return actions;
	}

	public void setActions(HashMap<String, Callback> actions) {
		this.actions = actions;
	}

	public JSONObject getUserList() {
		return userList;
	}
	public void setUserList(JSONObject userList) {
		this.userList = userList;
	}

	public String getGroupid() {
		return groupid;
	}
	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public Callback getCallback() {
		return callback;
	}
	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public boolean isCustevent() {
		return custevent;
	}
	public void setCustevent(boolean custevent) {
		this.custevent = custevent;
	}

	public Callback getOnUserIn() {
		return onUserIn;
	}
	public void setOnUserIn(final Callback onUserIn) {
		this.onUserIn = onUserIn;
	}

	public Callback getOnUserOut() {
		return onUserOut;
	}
	public void setOnUserOut(final Callback onUserOut) {
		this.onUserOut = onUserOut;
	}

	public Callback getOnUserUpdated() {
		return onUserUpdated;
	}
	public void setOnUserUpdated(final Callback onUserUpdated) {
		this.onUserUpdated = onUserUpdated;
	}

	public Callback getAuthCallback() {
		return authCallback;
	}
	public void setAuthCallback(Callback authCallback) {
		this.authCallback = authCallback;
	}
	/**
	 * Accepts a tokener, a map or a JSON string; any other type, including a JSONObject, leaves
	 * userList unchanged.
	 */
	public void updateUser(final String SI, final Object CI){
		try {
			if(CI instanceof JSONTokener)
				userList.put(SI, new JSONObject((JSONTokener) CI));
			else if(CI instanceof Map<?, ?>)
				userList.put(SI, new JSONObject((Map<?, ?>) CI));
			else if(CI instanceof String)
				userList.put(SI, new JSONObject((String) CI));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
	}
}
