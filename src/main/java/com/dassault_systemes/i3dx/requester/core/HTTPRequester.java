/*
 * Sends HTTP requests through Apache HttpClient. postJson builds a POST with a JSON body and
 * headers, then request executes it. The handler reads the body into an HTTPResponseWithBody and
 * tells an HTTPResponseObserver, which logs the status, before the result returns.
 */
package com.dassault_systemes.i3dx.requester.core;

import com.dassault_systemes.i3dx.requester.example.HTTPResponseObserver;

import java.io.IOException;

import javax.json.JsonObject;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * Runs HTTP requests.
 */
public class HTTPRequester {

	public <T> T request(HttpUriRequest request, ResponseHandler<T> handler) throws IOException {
		// A new client is made for each call and closed by try-with-resources after the handler
		// returns. The response must therefore be fully read inside the handler.
		try (CloseableHttpClient client = HttpClients.createDefault()) {
			return client.execute(request, handler);
		}
	}

	/** POSTs the JSON body with the headers (name, value, name, value...) and reads the response. */
	public HTTPResponseWithBody postJson(String url, JsonObject body, String... headers) throws IOException {
		HttpPost post = new HttpPost(url);
		// Headers come in name and value pairs, so ("X-3DCOMPASS", hash) adds one header.
		for (int i = 0; i < headers.length; i += 2) {
			post.addHeader(headers[i], headers[i + 1]);
		}
		post.setEntity(new StringEntity(body.toString(), ContentType.APPLICATION_JSON));
		HTTPResponseCallback callback = new HTTPResponseCallback();
		callback.addObserver(new HTTPResponseObserver());
		return request(post, new HTTPResponseHandlerReader(callback));
	}
}
