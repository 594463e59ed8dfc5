// Small working replacement of the Volley fork's AuthFailureError: a request that could not build its form.
package com.android.volley;

public class AuthFailureError extends VolleyError {
}
