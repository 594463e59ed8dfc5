// Small working replacement of the Volley fork's Cache: only its Entry type; nothing is cached.
package com.android.volley;

public interface Cache {

	class Entry {
	}
}
