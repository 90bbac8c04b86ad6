// Example caller of the library, not part of it: chats in one group through the relay stand-in.
// Usage (see README): Chat PRODUCT GROUP NAME [security]. Each line typed is sent as a "chat"
// message; "/name X" changes this user's name.
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;

import kr.co.talmedex.client.DPClient;
import kr.co.talmedex.client.DPOptions;
import kr.co.talmedex.client.GroupInfo;
import kr.co.talmedex.client.GroupOptions;
import kr.co.talmedex.common.Callback;

import org.json.JSONObject;

public class Chat {
	public static void main(String[] args) throws Exception {
		if(args.length < 3) {
			System.err.println("usage: Chat PRODUCT GROUP NAME [security]");
			System.exit(2);
		}
		DPOptions options = new DPOptions();
		options.setLocaltest(true);
		options.setSecurity(args.length > 3 && "security".equals(args[3]));
		options.setResultcallback(print("result"));
		DPClient client = new DPClient(args[0], options);

		GroupOptions groupOptions = new GroupOptions();
		groupOptions.setCustevent(true);
		groupOptions.setSendevent(true);
		groupOptions.setCustinfo(new JSONObject().put("name", args[2]));
		GroupInfo group = client.openGroup(args[1], groupOptions, print("joined " + args[1]));
		group.onReceive("chat", print("chat (MG, SI, CI)"));
		group.setOnUserIn(print("user in"));
		group.setOnUserUpdated(print("user updated"));
		group.setOnUserOut(print("user out"));

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for(String line; (line = in.readLine()) != null; ) {
			if(line.startsWith("/name "))
				group.updateUser(new JSONObject().put("name", line.substring(6)));
			else
				group.send("chat", line);
		}
		client.close();
	}

	static Callback print(final String what) {
		return new Callback() {
			public void call(Object... args) {
				System.out.println(what + " " + Arrays.toString(args));
			}
		};
	}
}
