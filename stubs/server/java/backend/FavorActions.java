// The backend stand-in's favor actions.
package backend;

import java.util.Map;

class FavorActions {

	static void register(Map<String, Backend.Action> actions) {
	}
}
