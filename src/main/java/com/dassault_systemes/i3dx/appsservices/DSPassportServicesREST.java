package com.dassault_systemes.i3dx.appsservices;

import com.dassault_systemes.i3dx.appsmodel.util.EnvPropertyUtil;
import com.dassault_systemes.i3dx.appsservices.url.URLServices;
import com.dassault_systemes.i3dx.requester.core.HTTPRequester;
import com.matrixone.apps.domain.util.FrameworkException;

import java.io.IOException;

import javax.json.Json;

import matrix.db.Context;

/**
 * The REST API of 3DPassport.
 */
public class DSPassportServicesREST {

	private final String passportUrl;

	/** 3DPassport at the URL, else at env global PASSPORT_URL. */
	public DSPassportServicesREST(Context context, String passportUrl) throws FrameworkException {
		this.passportUrl = passportUrl.isEmpty() ? EnvPropertyUtil.getProperty(context, "PASSPORT_URL") : passportUrl;
	}

	/** Registers the URL that 3DPassport calls on each user update; true when it answered 2xx. */
	public boolean registerUserUpdateTrigger(String url) throws IOException {
		return new HTTPRequester().postJson(URLServices.resolve(passportUrl, "api/trigger/userupdate"),
				Json.createObjectBuilder().add("url", url).build()).isSuccess();
	}
}
