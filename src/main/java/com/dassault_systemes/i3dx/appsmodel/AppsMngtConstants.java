package com.dassault_systemes.i3dx.appsmodel;

/**
 * Constants of the MyApps model.
 */
public final class AppsMngtConstants {

	/** The names of the platform services, as a service object is named after its computing environment. */
	public enum ServiceName {
		SPACE, SWYM, RTC, TAGGER, DRIVE, EBOM, GLOBE, MARKETPLACE, GEOSERVICE, SPACONTENTOPTIMIZER, COMMENT, NETVIBES, MYSOLIDWORKS, MYSOLIDWORKSAPI
	}

	private AppsMngtConstants() {
	}
}
