// The backend stand-in's order actions.
package backend;

import java.util.Map;

class OrderActions {

	static void register(Map<String, Backend.Action> actions) {
	}
}
