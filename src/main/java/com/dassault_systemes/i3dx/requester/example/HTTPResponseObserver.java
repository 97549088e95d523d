/*
 * Logs the status line of each response at info level. HTTPRequester.postJson attaches one of
 * these to the callback of every request.
 */
package com.dassault_systemes.i3dx.requester.example;

import com.dassault_systemes.i3dx.requester.core.HTTPResponseWithBody;

import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs the status of each response.
 */
@SuppressWarnings("deprecation")
public class HTTPResponseObserver implements Observer {

	private static final Logger logger = LoggerFactory.getLogger(HTTPResponseObserver.class);

	@Override
	public void update(Observable callback, Object response) {
		// The cast relies on HTTPResponseCallback.onResponse passing an HTTPResponseWithBody.
		logger.info("HTTP response {}", ((HTTPResponseWithBody) response).getStatusline());
	}
}
