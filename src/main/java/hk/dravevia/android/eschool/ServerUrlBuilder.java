/*
 * Chooses the server base URL from a school code and a server code.
 */
package hk.dravevia.android.eschool;

import android.content.Context;

public class ServerUrlBuilder {

	private Context context;

	public ServerUrlBuilder(Context context) {
		this.context = context;
	}

	public String buildServerUrl(String schoolCode, String serverCode) {
		String serverUrl;
		// For example, "0" gives the www host, "z" gives the school code as the subdomain, and "3"
		// gives host ww3; a null serverCode throws.
		if (serverCode.equals("0")) {
			serverUrl = "https://www.app-portal.example/";
		} else if (serverCode.equals("z")) {
			serverUrl = "https://" + schoolCode + ".app-portal.example/";
		} else {
			serverUrl = "https://ww" + serverCode + ".app-portal.example/";
		}
		return serverUrl;
	}
}
