/*
 * Runs each DPClient job end to end against a node relay process started once for the class:
 * startRelay builds a temporary PKCS12 trust store from stubs/relay/cert.pem, makes it the JVM
 * default, then launches the relay and waits for its port. Tests make clients through client(),
 * which records each one so closeClients closes it after the test and sets localtest so it reaches
 * the local relay. Every callback is a Calls, which queues each argument array so the test thread
 * can wait, in arrival order, for results, joins, messages and user events.
 */
package kr.co.talmedex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import kr.co.talmedex.common.Callback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each job of the library, run as a caller runs it against the relay stand-in in stubs/relay.
 */
public class DPClientTest {
	/**
	 * Shared by all tests; reconnectsAndRejoinsAfterTheRelayComesBack replaces it with a new
	 * process, so stopRelay always ends the current one.
	 */
	private static Process relay;
	/**
	 * Per instance, and JUnit builds a new instance for each test method, so closeClients only
	 * closes that test's clients.
	 */
	private final List<DPClient> clients = new ArrayList<DPClient>();

	/** Records every call; next() waits a bounded time for the following one. */
	static class Calls implements Callback {
		/**
		 * Unbounded, so add in call never blocks the thread that delivers the callback.
		 */
		final BlockingQueue<Object[]> queue = new LinkedBlockingQueue<Object[]>();
		public void call(Object... args) {
			queue.add(args);
		}
		Object[] next() throws InterruptedException {
			// Waits at most 10 s; a null means no call came, which fails the test instead of
			// hanging it.
			Object[] args = queue.poll(10, TimeUnit.SECONDS);
			assertNotNull("callback not called", args);
			return args;
		}
		/**
		 * Drops every queued call whose first argument differs, e.g. until(9999) discards earlier
		 * result codes; if nothing matches, next() fails after 10 s.
		 */
		Object[] until(Object first) throws InterruptedException {
			Object[] args;
			while(!first.equals((args = next())[0])) {
			}
			return args;
		}
	}

	@BeforeClass
	public static void startRelay() throws Exception {
		// Trust the stand-in's self-signed certificate, before anything in this JVM uses TLS.
		KeyStore trust = KeyStore.getInstance("PKCS12");
		// Loading with nulls creates an empty store to hold the one certificate.
		trust.load(null, null);
		trust.setCertificateEntry("relay", CertificateFactory.getInstance("X.509").generateCertificate(new FileInputStream("stubs/relay/cert.pem")));
		File file = File.createTempFile("relay-trust", ".p12");
		file.deleteOnExit();
		OutputStream out = new FileOutputStream(file);
		trust.store(out, "changeit".toCharArray());
		out.close();
		// These properties take effect when the default SSL context is first built, hence setting
		// them before the relay starts and before any client connects.
		System.setProperty("javax.net.ssl.trustStore", file.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		relay = start();
	}

	/**
	 * Tries to connect to localhost:9999 up to 100 times, 100 ms apart, so about 10 s, before it
	 * kills the process and throws.
	 */
	static Process start() throws Exception {
		Process process = new ProcessBuilder("node", "stubs/relay/server.js").inheritIO().start();
		for(int i = 0; i < 100; i++) {
			try {
				new Socket("localhost", 9999).close();
				return process;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		process.destroy();
		throw new IllegalStateException("relay stand-in did not start");
	}

	@AfterClass
	public static void stopRelay() throws Exception {
		relay.destroy();
		// Waiting for exit lets the port be freed before start() runs again in the reconnect test.
		relay.waitFor();
	}

	@After
	public void closeClients() {
		for(DPClient client : clients)
			client.close();
	}

	DPClient client(String product, Calls results, boolean security, String authparam) {
		DPOptions options = new DPOptions();
		options.setLocaltest(true);
		options.setSecurity(security);
		options.setAuthparam(authparam);
		options.setResultcallback(results);
		// Short reconnect delays keep the rejoin well inside next()'s 10 s bound.
		options.setReconnectionDelay(200);
		options.setReconnectionDelayMax(500);
		DPClient client = new DPClient(product, options);
		clients.add(client);
		return client;
	}

	static GroupOptions group(boolean custevent, boolean sendevent, String name) throws Exception {
		GroupOptions options = new GroupOptions();
		options.setCustevent(custevent);
		options.setSendevent(sendevent);
		options.setCustinfo(new JSONObject().put("name", name));
		return options;
	}

	@Test
	public void connectsOverTlsAndRefusesAnUnregisteredKey() throws Exception {
		Calls results = new Calls();
		DPClient client = client("demo", results, true, null);
		assertEquals(0, results.next()[0]);		// 3001
		assertEquals(0, results.next()[0]);		// 3002
		assertTrue(client.isConnected());

		Calls refused = new Calls();
		client("nosuchkey", refused, false, null);
		// The first result for an unknown product key carries the code and the message.
		Object[] first = refused.next();
		assertEquals(3001001, first[0]);
		assertEquals("등록되지 않은 상품키", first[1]);
	}

	@Test
	public void reconnectsAndRejoinsAfterTheRelayComesBack() throws Exception {
		Calls joined = new Calls();
		DPClient client = client("demo", new Calls(), false, null);
		client.openGroup("again", group(true, true, "a"), joined);
		joined.next();
		// Restarting the relay drops the connection; the second joined call shows the client
		// rejoined the group without a new openGroup.
		stopRelay();
		relay = start();
		joined.next();
		assertTrue(client.isConnected());
		assertEquals(1, client.getOpenedGroup("again").getUserList().length());
	}

	@Test
	public void opensGroupsBeforeAndAfterTheHandshakeAndDropsARefusedOne() throws Exception {
		Calls results = new Calls();
		Calls early = new Calls();
		Calls late = new Calls();
		DPClient a = client("demo", results, false, null);
		// Opened before the two handshake results arrive, unlike late, so both orders are covered.
		a.openGroup("early", group(true, true, "a"), early);
		results.next();
		results.next();
		a.openGroup("late", group(false, true, "a"), late);
		early.next();
		late.next();
		assertTrue(a.isOpened("early") && a.isOpened("late"));
		assertEquals("a", a.getOpenedGroup("early").getUserList().getJSONObject(a.getOpenedGroup("early").getUserList().keys().next().toString()).getString("name"));
		// A group opened with custevent false keeps no user list.
		assertNull(a.getOpenedGroup("late").getUserList());

		Calls bResults = new Calls();
		Calls again = new Calls();
		DPClient b = client("demo", bResults, false, null);
		// a joined early with custevent true and b asks with false; the relay answers 3003005 and
		// b keeps no open group, while reopening with true joins with both users.
		b.openGroup("early", group(false, true, "b"), null);
		assertEquals(3003005, bResults.until(3003005)[0]);
		assertFalse(b.isOpened("early"));
		b.openGroup("early", group(true, true, "b"), again);
		again.next();
		assertEquals(2, b.getOpenedGroup("early").getUserList().length());
	}

	@Test
	public void joinsThroughTheAuthPageOnlyWithItsParameter() throws Exception {
		Calls auth = new Calls();
		Calls joined = new Calls();
		GroupOptions options = group(false, true, "a");
		options.setAuthcallback(auth);
		// The join first calls the auth callback with code 0, an empty message and the group name.
		client("authdemo", new Calls(), false, "pass=open").openGroup("secret", options, joined);
		Object[] authed = auth.next();
		assertEquals(0, authed[0]);
		assertEquals("", authed[1]);
		assertEquals("secret", authed[2]);
		joined.next();

		Calls results = new Calls();
		Calls refused = new Calls();
		DPClient stranger = client("authdemo", results, false, "pass=wrong");
		GroupInfo gi = stranger.openGroup("closed", group(false, true, "b"), refused);
		// With the wrong parameter the join ends in result 3003004.
		results.until(3003004);
		gi.send("chat", "anyone?");	// a group of no members answers 9999 after any earlier reply
		results.until(9999);
		// Since 9999 follows any earlier reply, an empty queue here means the join callback was
		// never called.
		assertTrue(refused.queue.isEmpty());

		Calls down = new Calls();
		client("authdown", down, false, null).openGroup("any", group(false, true, "c"), null);
		down.until(3003003);	// the auth page can't be read
	}

	@Test
	public void sendsToItsGroupAndAnotherAndRefusesWithoutSendevent() throws Exception {
		Calls aJoined = new Calls();
		Calls bJoined = new Calls();
		Calls aMessages = new Calls();
		Calls bMessages = new Calls();
		Calls side = new Calls();
		Calls bResults = new Calls();
		DPClient a = client("demo", new Calls(), false, null);
		DPClient b = client("demo", bResults, false, null);
		GroupInfo ga = a.openGroup("chat", group(true, true, "a"), aJoined);
		aJoined.next();
		GroupInfo gb = b.openGroup("chat", group(true, true, "b"), bJoined);
		// side uses custevent false; its chat receiver is set before the join completes.
		b.openGroup("side", group(false, true, "b"), bJoined).onReceive("chat", side);
		bJoined.next();
		bJoined.next();
		ga.onReceive("chat", aMessages);
		gb.onReceive("chat", bMessages);

		ga.send("chat", "hello");
		Object[] got = bMessages.next();
		assertEquals("hello", got[0]);
		assertEquals("a", ((JSONObject) got[2]).getString("name"));
		// Arguments are the message, the sender's id, which is a key of the receiver's user list,
		// and the sender's custinfo.
		assertTrue(gb.getUserList().has((String) got[1]));
		// The sender receives its own message with the same id.
		Object[] own = aMessages.next();
		assertEquals("hello", own[0]);
		assertEquals(got[1], own[1]);

		// sendGroup reaches side, a group a never opened.
		ga.sendGroup("side", "chat", "psst");
		assertEquals("psst", side.next()[0]);

		// sendevent false makes send fail with result 3004002 on the client's result callback.
		b.openGroup("quiet", group(false, false, "b"), bJoined).send("chat", "shh");
		bJoined.next();
		assertEquals("client에서 send를 하지 못하도록 설정 (sendevent가 false)", bResults.until(3004002)[1]);
	}

	@Test
	public void followsTheUsersOfACusteventGroup() throws Exception {
		Calls joined = new Calls();
		Calls in = new Calls();
		Calls updated = new Calls();
		Calls out = new Calls();
		DPClient a = client("demo", new Calls(), false, null);
		GroupInfo ga = a.openGroup("users", group(true, true, "a"), joined);
		ga.setOnUserIn(in);
		ga.setOnUserUpdated(updated);
		ga.setOnUserOut(out);
		joined.next();

		DPClient b = client("demo", new Calls(), false, null);
		GroupInfo gb = b.openGroup("users", group(true, true, "b"), joined);
		// onUserIn passes the new user's id; a's list then holds b's custinfo.
		String bId = (String) in.next()[0];
		assertEquals("b", ga.getUserList().getJSONObject(bId).getString("name"));
		joined.next();

		// The update fires onUserUpdated with b's id and replaces b's entry in a's list.
		gb.updateUser(new JSONObject().put("name", "bee"));
		assertEquals(bId, updated.next()[0]);
		assertEquals("bee", ga.getUserList().getJSONObject(bId).getString("name"));

		// Closing b fires onUserOut with its id and removes it from a's list, leaving one entry.
		b.close();
		assertEquals(bId, out.next()[0]);
		assertFalse(ga.getUserList().has(bId));
		assertEquals(1, ga.getUserList().length());
	}
}
