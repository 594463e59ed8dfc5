// The backend stand-in's experience actions.
package backend;

import java.util.Map;

class ExperienceActions {

	static void register(Map<String, Backend.Action> actions) {
	}
}
