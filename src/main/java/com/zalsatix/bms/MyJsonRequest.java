package com.zalsatix.bms;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyJsonRequest extends JsonObjectRequest {
    private final JSONObject _params;

    public MyJsonRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        _params = jsonRequest;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        MMS_Application.get().checkSessionCookie(response.allHeaders);
        return super.parseNetworkResponse(response);
    }

    // This method is for adding session cookies into all request header
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return sessionHeaders(super.getHeaders());
    }

    /** The given headers, or a new map when there are none, with the session cookies added; MyStringRequest uses it too. */
    static Map<String, String> sessionHeaders(Map<String, String> headers) {
        if (headers == null
                || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<String, String>();
        }
        MMS_Application.get().addSessionCookie(headers);

        return headers;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // Check if authentication error
        if (!MMS_Application.get().checkAuthentication(response))
            return;

        super.deliverResponse(response);
    }
}
