package com.dassault_systemes.i3dx.requester.core;

import org.apache.http.StatusLine;

/**
 * An HTTP response: its status line and its body as text.
 */
public class HTTPResponseWithBody {

	private final StatusLine statusline;
	private final String body;

	public HTTPResponseWithBody(StatusLine statusline, String body) {
		this.statusline = statusline;
		this.body = body;
	}

	public StatusLine getStatusline() {
		return statusline;
	}

	public String getBody() {
		return body;
	}

	/** True for a 2xx status. */
	public boolean isSuccess() {
		return statusline.getStatusCode() / 100 == 2;
	}
}
