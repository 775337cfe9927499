/*
 * Builds the single queue lazily on the first get and returns that same instance to every later
 * caller.
 */
package hk.dravevia.android.eschool;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The one Volley request queue that every screen and service sends through. It is made once, on
 * the application context, so its dispatcher threads are started once and hold no screen.
 */
public final class RequestQueues {

	private static RequestQueue queue;

	private RequestQueues() {
	}

	public static synchronized RequestQueue get(Context context) {
		// synchronized makes the check and the creation one step, so two threads can't each build
		// a queue; any context passed after the first call is ignored.
		if (queue == null) {
			queue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return queue;
	}
}
