// Small working replacement of the Volley fork's ParseError: an answer that could not be parsed.
package com.android.volley;

public class ParseError extends VolleyError {

	public ParseError(Throwable cause) {
		super(cause);
	}
}
