// The backend stand-in's customer actions.
package backend;

import java.util.Map;

class CustomerActions {

	static void register(Map<String, Backend.Action> actions) {
	}
}
