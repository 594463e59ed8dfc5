// The backend stand-in's goods actions.
package backend;

import java.util.Map;

class GoodsActions {

	static void register(Map<String, Backend.Action> actions) {
	}
}
