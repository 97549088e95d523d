package com.dassault_systemes.i3dx.appsmodel.licenses;

import java.util.Objects;

/**
 * A license: a role trigram with its casual hours; licenses are equal by trigram.
 */
public class License {

	private final String trigram;
	private final int casualHour;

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
