/*
 * Reads an HTTP response for HttpClient. It turns the body into text, wraps it with the status
 * line, and passes it to the callback's observers before returning it.
 */
package com.dassault_systemes.i3dx.requester.core;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

/**
 * Reads the body of a response and hands the response to the callback.
 */
public class HTTPResponseHandlerReader implements ResponseHandler<HTTPResponseWithBody> {

	private final HTTPResponseCallback callback;

	public HTTPResponseHandlerReader(HTTPResponseCallback callback) {
		this.callback = callback;
	}

	@Override
	public HTTPResponseWithBody handleResponse(HttpResponse response) throws IOException {
		// A response with no entity gives an empty body, never null. UTF-8 is used only when the
		// response names no charset.
		String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
		HTTPResponseWithBody read = new HTTPResponseWithBody(response.getStatusLine(), body);
		// Observers run inside the request, before the caller gets the result.
		callback.onResponse(read);
		return read;
	}
}
