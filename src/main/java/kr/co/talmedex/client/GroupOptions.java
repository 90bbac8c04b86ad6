package kr.co.talmedex.client;

import kr.co.talmedex.common.Callback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Options sent as OT in 1003. authparam and authcallback stay on the client and are not part of
 * the JSON.
 */
public class GroupOptions {
	private boolean custevent = false; // 유저 이벤트 받을지 결정 기본값 false
	private boolean sendevent = false; // 스마트폰 클라이언트가 send를 사용할수 있도록 제한하는 옵션 기본값 false
	private Object	custinfo = null; // 유저 정보를 오브젝트 형식으로 전달
	private String authparam = null; // 현재 유저에 대한 subKey
	private Callback authcallback; //apikey 인증시 처리
	
	/**
	 * With org.json, a null custinfo removes the key instead of writing null. Returns null only if
	 * a put throws.
	 */
	public JSONObject getJSONData() {
		JSONObject result = new JSONObject();
		try {
			result.put("custevent", isCustevent());
			result.put("sendevent", isSendevent());
			result.put("custinfo", getCustinfo());
			return result;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public GroupOptions(){
	}
	public boolean isCustevent() {
		return custevent;
	}
	public void setCustevent(boolean custevent) {
		this.custevent = custevent;
	}
	public Object getCustinfo() {
		return custinfo;
	}
	public void setCustinfo(Object custinfo) {
		this.custinfo = custinfo;
	}
	public String getAuthparam() {
		return authparam;
	}
	public void setAuthparam(String authparam) {
		this.authparam = authparam;
	}
	public Callback getAuthcallback() {
		return authcallback;
	}
	public void setAuthcallback(Callback authcallback) {
		this.authcallback = authcallback;
	}

	public boolean isSendevent() {
		return sendevent;
	}
	public void setSendevent(boolean sendevent) {
		this.sendevent = sendevent;
	}
}
