package com.dassault_systemes.i3dx.appsmodel.matrix.mql.factory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An MQL command: its text, where each value stands as $1, $2..., and the values.
 */
public class MQLStatement {

	private final StringBuilder command;
	private final List<String> args = new ArrayList<>();

	public MQLStatement(String keywords) {
		command = new StringBuilder(keywords);
	}

	/** Appends keywords to the command text. */
	public MQLStatement keywords(String keywords) {
		command.append(' ').append(keywords);
		return this;
	}

	/** Appends a value (null reads as empty) as the next $N. */
	public MQLStatement value(String value) {
		args.add(value == null ? "" : value);
		command.append(" $").append(args.size());
		return this;
	}

	/** Appends each attribute name and value. */
	public MQLStatement attributes(Map<String, String> attributes) {
		attributes.forEach((name, value) -> value(name).value(value));
		return this;
	}

	public String getCommand() {
		return command.toString();
	}

	public List<String> getArgs() {
		return args;
	}

	@Override
	public String toString() {
		return command + " " + args;
	}
}
