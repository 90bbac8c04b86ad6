/*
 * Wraps a socket.io connection to a relay server named by a product key and routes numbered server
 * events to handler methods. The constructor builds the socket URL, reflects over DPApis to
 * register each @DPApi-annotated method as the listener for its event name, then connects on a
 * background thread. Groups opened before a successful 3002 reply are queued in _initgroup and
 * sent by that handler; groups opened after it are emitted at once with 1003. Handlers update
 * _groups and the GroupInfo callbacks, and report a result code with its _errormap message to the
 * optional result callback.
 */
package kr.co.talmedex.client;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import kr.co.talmedex.common.Callback;

import org.json.JSONObject;

public class DPClient {

	/**
	 * Read on every debug call, so the boolean constructor's late assignment still affects
	 * messages logged by listeners that fire afterwards.
	 */
	private boolean isLogging = false;
	Logger logger = Logger.getLogger(this.getClass().getSimpleName());

	/**
	 * Combined with the port and product key into the socket URL; the constructor switches it to
	 * localhost when the options ask for a local test.
	 */
	private String CORE_URL = "core.relay.example";
	/**
	 * Chosen when security is off; SSL_PORT is chosen when it is on, together with the https
	 * scheme.
	 */
	private final int NOR_PORT = 9999;
	private final int SSL_PORT = 9998;

	private Socket _socket; 			// 소켓
	private Callback _resultcallback; 	// 전체 결과 콜백. 서버 응답을 받을 때마다 결과코드와 함께 호출됨

	/**
	 * Appended to the auth POST body after userid on every getAuth call.
	 */
	private String authParam = null;	// 모든 그룹에 대한 authPram이 있을경우 사용시 저장

	/**
	 * Set only from a successful 3001 reply; when non-null, s3002 takes the auth path (getAuth
	 * then 1007) instead of sending 1003 directly.
	 */
	private String _authurl = null;			// talmedex-auth url
	private String _socketid = null; 		// 클라이언트 접속 아이디

	/**
	 * Also the lock shared by openGroup and s3002; opening the same name twice before init
	 * replaces its options, and s3010 later reads options from here.
	 */
	private HashMap<String, GroupOptions> _initgroup = new HashMap<String, GroupOptions>(); // 초기 접속시 접속하고자 하는 그룹 리스트
	/**
	 * Flipped to true under the _initgroup lock once a 3002 reply has RC 0; nothing in this class
	 * sets it back.
	 */
	private boolean _initflag = false; 		// 초기 그룹 접속 처리 완료 여부

	/**
	 * Filled by openGroup before the server confirms, removed when 3003 reports failure; handlers
	 * look entries up by the reply's GN.
	 */
	private HashMap<String, GroupInfo> _groups = new HashMap<String, GroupInfo>(); // 오픈된 그룹 정보

	// 오류코드별 메세지
	private HashMap<Integer, String> _errormap = new HashMap<Integer, String>();
	/**
	 * Handlers pass _errormap.get(code) to callbacks, so a code missing from this table is
	 * reported with a null message.
	 */
	private void errormapInit()
	{
		_errormap.put(0, "");
		_errormap.put(9999, "알수없는 에러");
		_errormap.put(1000001, "유저이벤트를 받지 않도록 설정되어 있음");
		_errormap.put(3001001, "등록되지 않은 상품키");
		_errormap.put(3001002, "사용기간 만료");
		_errormap.put(3001003, "접속유저수 초과");
		_errormap.put(3001004, "인증URL 미등록");
		_errormap.put(3001005, "보안사용불가");
		_errormap.put(3003001, "그룹생성실패");
		_errormap.put(3003002, "인증URL 접속실패");
		_errormap.put(3003003, "인증페이지 에러");
		_errormap.put(3003004, "인증되지 않은 유저");
		_errormap.put(3003005, "최초 생성된 그룹과 다른 유저이벤트 (custevent 정보가 다름)");
		_errormap.put(3003006, "최초 생성된 그룹과 다른 client이벤트 (sendevent 정보가 다름)");
		_errormap.put(3004001, "메세지전송량초과(하루단위)");
		_errormap.put(3004002, "client에서 send를 하지 못하도록 설정 (sendevent가 false)");
		_errormap.put(3004003, "메세지 용량(byte) 초과");
		_errormap.put(3010001, "인증되지 않은 접속");
	}

	/***************************** DPClient 초기설정 멤버 **********************************/
	/**
	 * 생성자
	 * @param PRODUCT 상품키
	 */
	public DPClient(final String PRODUCT) {
		// Uses default DPOptions: no result callback, plain http and logging left off.
		this(PRODUCT, null);
	}

	public DPClient(final String PRODUCT, boolean isLogging) {
		// Delegates first, so the socket is built and connecting before isLogging is assigned.
		this(PRODUCT, null);
		this.isLogging = isLogging;
	}
	/**
	 * Created inside the connect thread with a count of one; whichever of the connect or
	 * disconnect handlers runs first releases it.
	 */
	private CountDownLatch doneSignal; // init sync
	/**
	 * 생성자
	 * @param PRODUCT 상품키
	 * @param options 접속옵션
	 */
	public DPClient(final String PRODUCT, DPOptions options) {
		// Runs first so the message table exists before any listener can fire.
		errormapInit();
		try {
			if(options == null)
				options = new DPOptions();

			// authparam 및 localtest 처리
			authParam = options.getAuthparam();
			if(options.isLocaltest()) CORE_URL = "localhost";
			if(options.getResultcallback() != null) _resultcallback = options.getResultcallback();

			IO.Options opts = new IO.Options();
			opts.forceNew = true;
			opts.reconnection = true;
			// A value of 0 means the library default is kept, so 0 itself cannot be requested.
			if(options.getReconnectionAttempts() != 0) opts.reconnectionAttempts = options.getReconnectionAttempts();
			if(options.getReconnectionDelay() != 0) opts.reconnectionDelay = options.getReconnectionDelay();
			if(options.getReconnectionDelayMax() != 0) opts.reconnectionDelayMax = options.getReconnectionDelayMax();

			if(options.isSecurity()) 
				_socket = IO.socket("https://" + CORE_URL + ":" + String.valueOf(SSL_PORT) + "/" + PRODUCT + "?PRODUCTKEY=" + PRODUCT, opts);
			else 
				_socket = IO.socket("http://" + CORE_URL + ":" + String.valueOf(NOR_PORT) + "/" + PRODUCT + "?PRODUCTKEY=" + PRODUCT, opts);

			// node api 호출용 메서드 리스너 설정
			final DPApis apis = new DPApis();
			// getDeclaredMethods includes private methods; only those carrying @DPApi get a
			// listener, keyed by the annotation's value.
			Method[] methods = apis.getClass().getDeclaredMethods();
			for(final Method method : methods) {
				final DPApi api = method.getAnnotation(DPApi.class);
				if(api != null)
					_socket.on(api.value(), new Emitter.Listener() {
						@Override
						public void call(Object... args) {
							try {
								// Needed because most handlers in DPApis are private.
								if(!method.isAccessible())
									method.setAccessible(true);
								debug(String.format("<<< resv[%s] ==================================", api.value()));
								if(args.length > 0) {
									// Parameter 확인을 위한 로그
									for(int i = 0; i < args.length; i++) {
										debug(String.format("    args[%4d] : %s", i, args[i]));
									}
								}
								// Wrapping args in a one-element array passes the whole array as
								// the single varargs parameter; passing args directly would spread
								// it into separate arguments and break on parameter count.
								method.invoke(apis, new Object[]{args});
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (InvocationTargetException e) {
								e.printStackTrace();
							}
						}
					});
			}

			// wait connection
			new Thread() {
				@Override
				public void run() {
					try {
						doneSignal = new CountDownLatch(1);
						_socket.connect();
						doneSignal.await(3000, TimeUnit.MILLISECONDS);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				};
			}.start();

		} catch (Exception e) {
			throw new IllegalArgumentException(e); // 소켓을 만들지 못함 (예: URI에 쓸 수 없는 상품키)
		}
	}

	/**
	 * Called by the connect handler; the null check covers an event arriving before the connect
	 * thread has created the latch.
	 */
	public void onConnected(){
		if(doneSignal != null)
			doneSignal.countDown();
	}

	public void onDisconnected(){
		if(doneSignal != null)
			doneSignal.countDown();
	}



	/**
	 * Reports the library's current state, which stays false while the background connect is still
	 * pending.
	 */
	public boolean isConnected(){
		return _socket.connected();
	}
	
	/**
	 * Reconnects with the same URL and options chosen in the constructor.
	 */
	public void connect(){
		_socket.connect();
	}

	public void close(){
		_socket.close();
	}

	/**
	 * 인증 URL에 접속하여 인증 결과를 가져오는 메소드
	 * @param targeturl
	 * @return
	 */
	private String getAuth(String targeturl) {
		// Stays null when the URL is malformed or any I/O step fails, including a timeout; s3002
		// then fails to parse it and reports 3003003.
		String rslt = null;

		try {
			// URL 설정하고 접속
			URL url = new URL(targeturl);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();

			// 接続タイムアウト設定
			connection.setConnectTimeout(3000);
			// 読み取りタイムアウト設定
			connection.setReadTimeout(3000);

			// POST 방식으로 요청
			connection.setRequestMethod("POST");

			// 캐릭터셋 설정
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			// authParam is appended as given, so it must already be form-encoded; for socket id x1
			// and authParam k=v the body is userid=x1&k=v.
			String param = "userid=" + _socketid;
			if(authParam != null && !"".equals(authParam)) {
				param += "&" + authParam;
			}

			// 파라미터 전송
			connection.setDoOutput(true);
			OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
			out.write(param);
			// Closing the writer finishes the request body before the response is read.
			out.close();

			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			String line;
			StringBuffer responseBuff = new StringBuffer();
			while((line = in.readLine()) != null) {
				// Each line gets CRLF, so the result ends with a trailing line break, which JSON
				// parsing ignores.
				responseBuff.append(line).append("\r\n");
			}
			in.close();
			rslt = responseBuff.toString();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return rslt;
	}

	/**
	 * Package-private so GroupInfo can send through it; the payload goes out as a JSON string
	 * rather than an object, and errors are printed instead of reaching the caller.
	 */
	void sockEmit(final String key, final Map<String, Object> map) {
		try {
			JSONObject obj = new JSONObject(map);

			debug(String.format(">>> emit[%4s] : %s", key, obj.toString()));
			_socket.emit(key, obj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Runtime retention is required because the constructor reads the annotation by reflection;
	 * value is the socket event name.
	 */
	@Target(ElementType.METHOD)
	@Retention(RetentionPolicy.RUNTIME)
	@interface DPApi {
		String value();
	}

	/**
	 * node에서 호출되는 메서드를 실행해주기 위한 클래스
	 */
	class DPApis {

		/**
		 * 소켓 연결시 호출
		 */
		@DPApi(Socket.EVENT_CONNECT)
		private void onConnect(Object...args) {
			onConnected();
		}

		/**
		 * 소켓 종료시 호출
		 */
		@DPApi(Socket.EVENT_DISCONNECT)
		void onDisconnect(Object...args) {
			onDisconnected();
		}

		/**
		 * 새션 접속 이후 응답
		 * @param args
		 */
		@DPApi("3001")
		private void s3001(Object...args) {
			// Clears every group's user list before parsing, so after a reconnect user lists are
			// rebuilt from fresh server events.
			try {
				// 소켓이 다시 끊어졌다 이을경우 사용자 정보 초기화
				for(String key : _groups.keySet()) {
					_groups.get(key).setUserList(new JSONObject());
				}

				JSONObject result = new JSONObject((String)args[0]);

				if((result != null) && result.has("RC") && result.getInt("RC") == 0) {
					// _authurl 저장
					if(result.has("AU") && result.get("AU") != null && !"".equals(result.getString("AU")))
						_authurl = result.getString("AU");
					// socketid 저장
					if(result.has("SI") && result.get("SI") != null && !"".equals(result.getString("SI")))
						_socketid = result.getString("SI");
				}
				// getInt throws when RC is missing, in which case the catch skips both the
				// callback and the 1002 emit.
				if(_resultcallback != null)
					_resultcallback.call(result.getInt("RC"), _errormap.get(result.getInt("RC")));

				// Sent after every 3001 reply that carries RC, whether RC is 0 or not.
				Map<String, Object> emitMap = new HashMap<String, Object>();
				emitMap.put("OT", ""); // 이부분은 전달사항 없음
				sockEmit("1002", emitMap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 초기 그룹 접속 처리. _authurl이 있을 경우 1007을 먼저 보내고, 없으면 1003으로 그룹에 접속함.
		 * @param args
		 */
		@DPApi("3002")
		private void s3002(Object...args) {
			try {
				JSONObject result = new JSONObject((String)args[0]);

				// Stays 9999 when RC is missing or non-zero, so a server failure code is reported
				// here as 9999 rather than passed through.
				int errorCode = 9999; // 기본 9999
				if((result != null) && result.has("RC") && result.getInt("RC") == 0) {
					errorCode = 0; // 등록성공
					// Holding the lock keeps openGroup from adding a group mid-loop or emitting
					// before _initflag is set.
					synchronized(_initgroup) { // openGroup이 큐에 넣는 동안 순회하지 않도록 함
						for(String key : _initgroup.keySet()) {
							// On this path the group is not joined here; s3010 sends its 1003
							// after the server accepts the 1007 authkey.
							if(_authurl != null) { // _authurl이 있을경우 다른 접근보다 1007를 먼저 보냄
								String auth = getAuth(_authurl);
								try {
									JSONObject aResult = new JSONObject(auth);
									// A response without authkey makes get throw, which the catch
									// reports as 3003003; an empty authkey gives 3003004.
									if(aResult.get("authkey") == null || "".equals(aResult.get("authkey"))) {
										// 인증값이 없을 경우 3003004 에러
										errorCode = 3003004;
									} else {
										Map<String, Object> emitMap = new HashMap<String, Object>();
										emitMap.put("GN", key);
										emitMap.put("AK", aResult.getString("authkey"));
										sockEmit("1007", emitMap);
									}
								} catch (Exception e) {
									e.printStackTrace();
									// Successful groups never reset errorCode, so with two groups
									// where the first fails with 3003004 and the second succeeds,
									// 3003004 is still reported.
									errorCode = 3003003; // 인증페이지 에러 3003003
								}
							} else {
								Map<String, Object> emitMap = new HashMap<String, Object>();
								emitMap.put("GN", key);
								emitMap.put("OT", _initgroup.get(key).getJSONData());
								sockEmit("1003", emitMap);
							}
						}
						// Set inside the lock so openGroup calls waiting on it emit directly
						// instead of queueing into a map already processed.
						_initflag = true;
					}
				}

				// One callback for the whole batch of queued groups, not one per group.
				if(_resultcallback != null) _resultcallback.call(errorCode, _errormap.get(errorCode));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 그룹 접속 결과 처리. 성공시 접속완료 콜백 호출, 실패시 _groups에서 제거
		 * @param args
		 */
		@DPApi("3003")
		private void s3003(Object...args) {
			try {
				JSONObject result = new JSONObject((String)args[0]);

				// Any non-zero server code passes through unchanged; only a missing RC becomes
				// 9999.
				int errorCode = result.optInt("RC", 9999); // 서버 결과코드, 없으면 9999
				if((result != null) && result.has("RC") && result.getInt("RC") == 0) {
					errorCode = 0; // 접속 성공
					// GN is read as an Object, so the lookup matches only when the server sends
					// the group name as a JSON string.
					if(_groups.containsKey(result.get("GN"))) {
						GroupInfo gi = _groups.get(result.get("GN"));
						// Only custevent groups keep the UL list; others get null, which b5003
						// checks before use.
						if(gi.isCustevent())
							gi.setUserList(result.getJSONObject("UL"));
						else
							gi.setUserList(null);
						if(gi.getCallback() != null)
							gi.getCallback().call();
					}
				} else if(_groups.containsKey(result.get("GN"))) {
					// Dropping the entry lets isOpened return false and the group be opened again;
					// _initgroup is left as it is.
					_groups.remove(result.get("GN"));
				}

				if(_resultcallback != null) _resultcallback.call(errorCode, _errormap.get(errorCode));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 메세지 전송 처리
		 * @param args
		 */
		@DPApi("3004")
		private void s3004(Object...args) {
			try {
				JSONObject result = new JSONObject((String)args[0]);

				int errorCode = result.optInt("RC", 9999); // 서버 결과코드, 없으면 9999
				if((result != null) && result.has("RC") && result.getInt("RC") == 0) {
					errorCode = 0; // 등록성공
					if(_groups.containsKey(result.get("GN"))) {
						GroupInfo gi = _groups.get(result.get("GN"));
						if(gi != null) {
							// Non-custevent groups get CI as the string "{}", while b5001
							// substitutes an empty JSONObject, so action callbacks can see either
							// type.
							if(!gi.isCustevent())
								result.put("CI", "{}");
							// Callbacks are keyed by action name as registered through
							// GroupInfo.onReceive and receive MG, SI and CI in that order.
							Callback callback = gi.getActions().get(result.get("AN"));
							if(callback != null) {
								callback.call(result.get("MG"), result.get("SI"), result.get("CI"));
							}
						}
					} 
				}

				if(_resultcallback != null) _resultcallback.call(errorCode, _errormap.get(errorCode));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 상품키 인증처리
		 */
		@DPApi("3010")
		private void s3010(Object...args) {
			try {
				JSONObject result = new JSONObject((String)args[0]);

				int errorCode = result.optInt("RC", 9999); // 서버 결과코드, 없으면 9999
				if((result != null) && result.has("RC") && result.getInt("RC") == 0) {
					errorCode = 0; // 등록성공
					Map<String, Object> emitMap = new HashMap<String, Object>();
					emitMap.put("GN", result.get("GN"));
					// Joins with the options saved in _initgroup, so this step assumes the group
					// was queued before init.
					emitMap.put("OT", _initgroup.get(result.get("GN")).getJSONData());
					sockEmit("1003", emitMap);
				}

				GroupInfo gi = _groups.get(result.get("GN"));
				if(gi.getAuthCallback() != null) {
					// The group's auth callback receives the raw RC, its message and the group
					// name, on success or failure.
					gi.getAuthCallback().call(result.get("RC"), _errormap.get(result.getInt("RC")), result.get("GN"));
				}
				if(_resultcallback != null) _resultcallback.call(errorCode, _errormap.get(errorCode));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 유저 메세지를 처리
		 * @param args
		 */
		@DPApi("5001")
		private void b5001(Object... args) {
			try {
				JSONObject result = new JSONObject((String)args[0]);

				if(_groups.containsKey(result.get("GN"))) {
					GroupInfo gi = _groups.get(result.get("GN"));
					// The substitution happens before lookup so callbacks of non-custevent groups
					// never receive another user's info.
					if(!gi.isCustevent())
						result.put("CI", new JSONObject());
					Callback callback = gi.getActions().get(result.get("AN"));
					if(callback != null) {
						// SI and CI are passed as null when absent, but MG must exist or get
						// throws and no callback runs.
						Object SI = result.has("SI") ? result.get("SI") : null;
						Object CI = result.has("CI") ? result.get("CI") : null;
						callback.call(result.get("MG"), SI, CI);
					}
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 유저 접속시 처리
		 * @param args
		 */
		@DPApi("5002")
		private void b5002(Object... args) {
			try {
				JSONObject result = new JSONObject((String)args[0]);

				GroupInfo gi = _groups.get(result.get("GN"));
				// Converts CI into a JSONObject through GroupInfo.updateUser before the join
				// callback sees it.
				gi.updateUser(result.getString("SI"), result.get("CI"));

				// The user list is updated for any group, but onUserIn fires only for custevent
				// groups.
				if(gi.isCustevent() && gi.getOnUserIn() != null)
					gi.getOnUserIn().call(result.getString("SI"), result.get("CI"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 유저 접속종료시 처리
		 * @param args
		 */
		@DPApi("5003")
		private void b5003(Object... args) {
			try {
				JSONObject result = new JSONObject((String)args[0]);

				// With GN only that group is checked; without it the user is removed from every
				// custevent group that lists the same SI.
				if(result.has("GN")) {
					GroupInfo gi = _groups.get(result.getString("GN"));
					if(gi.isCustevent()) {
						if(gi.getUserList() != null && gi.getUserList().has(result.getString("SI"))) {
							// The info is captured before removal so onUserOut still receives what
							// the user had.
							JSONObject userInfo = gi.getUserList().getJSONObject(result.getString("SI"));
							gi.getUserList().remove(result.getString("SI"));
							if(gi.getOnUserOut() != null)
								gi.getOnUserOut().call(result.getString("SI"), userInfo);
						}
					}
				} else {
					for(String key : _groups.keySet()) {
						GroupInfo gi = _groups.get(key);
						if(gi.isCustevent()) {
							if(gi.getUserList() != null && gi.getUserList().has(result.getString("SI"))) {
								JSONObject userInfo = gi.getUserList().getJSONObject(result.getString("SI"));
								gi.getUserList().remove(result.getString("SI"));
								if(gi.getOnUserOut() != null)
									gi.getOnUserOut().call(result.getString("SI"), userInfo);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 유저 커스텀 변경시 처리
		 * @param args
		 */
		@DPApi("5004")
		private void b5004(Object... args) {
			try {
				JSONObject result = new JSONObject((String)args[0]);

				GroupInfo gi = _groups.get(result.get("GN"));
				// Stores CI as received, without the type conversion that updateUser applies for
				// 5002.
				gi.getUserList().put(result.getString("SI"), result.get("CI"));
				if(gi.isCustevent() && gi.getOnUserUpdated() != null)
					gi.getOnUserUpdated().call(result.getString("SI"), result.get("CI"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * 그룹 추가
	 * @param groupname
	 */
	public GroupInfo openGroup(final String groupname) {
		// Uses default GroupOptions and no open callback.
		return openGroup(groupname, new GroupOptions(), null);
	}

	public GroupInfo openGroup(final String groupname, GroupOptions options, Callback callback) {
		GroupInfo gi = new GroupInfo(this);

		synchronized(_initgroup) { // 3002 처리 중에 큐에 넣은 그룹이 빠지지 않도록 함
			// After init the group is joined directly with 1003, without the auth path even when
			// _authurl is set.
			if(_initflag) {
				Map<String, Object> emitMap = new LinkedHashMap<String, Object>();
				emitMap.put("GN", groupname);
				emitMap.put("OT", options.getJSONData());
				sockEmit("1003", emitMap);
			} else {
				// Before init the options are queued for s3002; reopening the same name replaces
				// them.
				_initgroup.put(groupname, options);
			}
		}

		gi.setGroupid(groupname);
		gi.setCallback(callback);
		gi.setCustevent(options.isCustevent());
		gi.setAuthCallback(options.getAuthcallback());

		// Replaces any existing GroupInfo under this name, dropping the actions registered on it.
		_groups.put(groupname, gi);
		return gi;
	}


	/**
	 * 이미 등록된 그룹인지 확인
	 * @param groupid
	 */
	public boolean isOpened(final String groupid) {
		return _groups.containsKey(groupid);
	}

	/**
	 * 기존 오픈된 그룹을 가져오기
	 * @param groupid
	 * @return
	 */
	public GroupInfo getOpenedGroup(final String groupid) {
		// Returns null for a name never opened or removed after a failed 3003.
		return _groups.get(groupid);
	}

	//Debug Track Define
	private void debug(String message) {
		if(isLogging){
			logger.log(Level.INFO, message);
		}
	}

	//Service Error Track Define
	private void error(Exception ex) {
		if(isLogging){
			logger.warning(ex.getMessage());
		}
	}
}
