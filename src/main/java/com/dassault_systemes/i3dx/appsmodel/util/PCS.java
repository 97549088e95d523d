package com.dassault_systemes.i3dx.appsmodel.util;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A stopwatch: the time at each lap since it was made, logged at debug level.
 */
public class PCS {

	private static final Logger logger = LoggerFactory.getLogger(PCS.class);

	private final String name;
	private final long start = System.nanoTime();
	private final List<String> laps = new ArrayList<>();

	public PCS(String name) {
		this.name = name;
	}

	public PCS lap(String label) {
		laps.add(label + "=" + (System.nanoTime() - start) / 1_000_000 + "ms");
		return this;
	}

	public void log() {
		logger.debug("{} {}", name, laps);
	}
}
