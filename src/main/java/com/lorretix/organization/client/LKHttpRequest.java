/*
 * Represents one POST to the server. The constructor fixes the URL as the current host plus the
 * methodName option and keeps the paramName map. send, called only by LKHttpRequestQueue, turns
 * that map into either a URL-encoded form or a multipart body. It posts the body through one
 * AsyncHttpClient shared by all requests and hands the answer to the handler.
 */
package com.lorretix.organization.client;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One POST to the server: options "methodName" (the path after the host) and "paramName" (the form
 * fields, in the map's order; null values are left out, File values are sent as multipart).
 * Building it sends nothing; LKHttpRequestQueue sends it.
 */
public class LKHttpRequest {
	/**
	 * A single static client is shared by every request.
	 */
	private static final AsyncHttpClient client = new AsyncHttpClient();

	private final String url;
	private final Map<String, Object> params;
	private final LKAsyncHttpResponseHandler handler;

	@SuppressWarnings("unchecked")
	public LKHttpRequest(Map<String, Object> options, LKAsyncHttpResponseHandler handler) {
		// The host is read when the request is built, so a changed host setting affects only
		// requests built afterwards. A missing methodName gives a URL that ends in "null".
		this.url = ApplicationEnvironment.getInstance().getHostName() + options.get(Constants.kMETHODNAME);
		// This cast is unchecked: the paramName value must be a Map with String keys, or null when
		// there are no fields.
		this.params = (Map<String, Object>) options.get(Constants.kPARAMNAME);
		this.handler = handler;
	}

	public String getRequestURL() {
		return url;
	}

	LKAsyncHttpResponseHandler getHandler() {
		return handler;
	}

	void send() throws FileNotFoundException, UnsupportedEncodingException {
		List<NameValuePair> fields = new ArrayList<NameValuePair>();
		RequestParams multipart = new RequestParams();
		// Both bodies are built in a single pass, and the choice of which one to send is made only
		// after every entry has been seen.
		boolean hasFile = false;
		if (params != null) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				if (e.getValue() instanceof File) {
					multipart.put(e.getKey(), (File) e.getValue());
					hasFile = true;
				} else if (e.getValue() != null) {
					fields.add(new BasicNameValuePair(e.getKey(), String.valueOf(e.getValue())));
					// Text values go into both bodies, so a multipart post still carries every
					// text field alongside the files.
					multipart.put(e.getKey(), String.valueOf(e.getValue()));
				}
			}
		}
		if (hasFile) {
			client.post(url, multipart, handler);
		} else {
			// Without files, the fields are sent URL-encoded in UTF-8, so non-ASCII values such as
			// Chinese text arrive unchanged.
			client.post(null, url, new UrlEncodedFormEntity(fields, "UTF-8"), "application/x-www-form-urlencoded", handler);
		}
	}
}
