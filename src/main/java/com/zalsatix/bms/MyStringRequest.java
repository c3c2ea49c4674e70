/*
 * Sends a Volley string request whose form parameters come from the map given to the constructor.
 * Before StringRequest decodes each response, it passes all of that response's headers to the
 * application's checkSessionCookie. Its headers are the base StringRequest headers passed through
 * MyJsonRequest.sessionHeaders.
 */
package com.zalsatix.bms;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

public class MyStringRequest extends StringRequest {
    private final Map<String, String> _params;

    public MyStringRequest(int method, String url, Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        _params = params;
    }

    @Override
    protected Map<String, String> getParams() {
        // Returns the same map the constructor received, with no copy made, so what the caller
        // does to that map decides what Volley encodes as the body.
        return _params;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Volley's allHeaders keeps repeated header names, which a single-valued header map would
        // merge. The check runs before the body is decoded.
        MMS_Application.get().checkSessionCookie(response.allHeaders);
        return super.parseNetworkResponse(response);
    }

    // This method is for adding session cookies into all request header
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return MyJsonRequest.sessionHeaders(super.getHeaders());
    }
}
