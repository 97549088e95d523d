package com.dassault_systemes.i3dx.appsmodel.licenses;

import java.util.Map;
import java.util.Objects;

/**
 * A license: a role trigram with its casual hours; licenses are equal by trigram.
 */
public class License {

	private final String trigram;
	private final int casualHour;
	private String description = "";

	public License(String trigram, int casualHour) {
		this.trigram = trigram;
		this.casualHour = casualHour;
	}

	public String getTrigram() {
		return trigram;
	}

	public int getCasualHour() {
		return casualHour;
	}

	/** Takes its description from the product cache (product to description). */
	public void hydrate(Map<String, String> products) {
		description = products.getOrDefault(trigram, "");
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof License && trigram.equals(((License) other).trigram);
	}

	@Override
	public int hashCode() {
		return Objects.hash(trigram);
	}

	@Override
	public String toString() {
		return trigram;
	}
}
