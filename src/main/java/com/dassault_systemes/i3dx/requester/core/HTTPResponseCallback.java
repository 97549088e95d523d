package com.dassault_systemes.i3dx.requester.core;

import java.util.Observable;

/**
 * Hands each response read to its observers.
 */
@SuppressWarnings("deprecation")
public class HTTPResponseCallback extends Observable {

	public void onResponse(HTTPResponseWithBody response) {
		setChanged();
		notifyObservers(response);
	}
}
