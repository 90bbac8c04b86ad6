package kr.co.talmedex.client;

import kr.co.talmedex.common.Callback;

/**
 * Options read once by the DPClient constructor. Zero reconnection values keep the socket.io
 * defaults.
 */
public class DPOptions {
	private String authparam = null; // 인증URL에 userid와 함께 전달할 파라미터 (예: key=value)
	private boolean localtest = false; // 로컬 테스트 여부. true이면 localhost로 접속
	private Callback resultcallback = null; // 전체 결과 콜백. 결과코드와 메세지로 호출됨
	private int reconnectionAttempts = 0; // 재접속 시도 횟수 (0이면 기본값)
	private long reconnectionDelay = 0; // 재접속 대기시간 ms (0이면 기본값)
	private long reconnectionDelayMax = 0; // 재접속 최대 대기시간 ms (0이면 기본값)
	private boolean security = false; // 보안접속(https) 사용 여부

	public DPOptions(){
	}
	public String getAuthparam() {
		return authparam;
	}
	public void setAuthparam(String authparam) {
		this.authparam = authparam;
	}
	public boolean isLocaltest() {
		return localtest;
	}
	public void setLocaltest(boolean localtest) {
		this.localtest = localtest;
	}
	public Callback getResultcallback() {
		return resultcallback;
	}
	public void setResultcallback(Callback resultcallback) {
		this.resultcallback = resultcallback;
	}
	public int getReconnectionAttempts() {
		return reconnectionAttempts;
	}
	public void setReconnectionAttempts(int reconnectionAttempts) {
		this.reconnectionAttempts = reconnectionAttempts;
	}
	public long getReconnectionDelay() {
		return reconnectionDelay;
	}
	public void setReconnectionDelay(long reconnectionDelay) {
		this.reconnectionDelay = reconnectionDelay;
	}
	public long getReconnectionDelayMax() {
		return reconnectionDelayMax;
	}
	public void setReconnectionDelayMax(long reconnectionDelayMax) {
		this.reconnectionDelayMax = reconnectionDelayMax;
	}
	public boolean isSecurity() {
		return security;
	}
	public void setSecurity(boolean security) {
		this.security = security;
	}
}
