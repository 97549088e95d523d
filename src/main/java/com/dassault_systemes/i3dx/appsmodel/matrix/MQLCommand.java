package com.dassault_systemes.i3dx.appsmodel.matrix;

import com.dassault_systemes.i3dx.appsmodel.matrix.mql.factory.MQLStatement;

import java.io.Reader;
import java.io.StringReader;

import matrix.db.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs MQL statements on the server of a context.
 */
public final class MQLCommand {

	private static final Logger logger = LoggerFactory.getLogger(MQLCommand.class);

	private MQLCommand() {
	}

	/** Runs the statement and returns its result. */
	public static String execute(Context context, MQLStatement statement) throws MQLException {
		logger.debug("MQL {}", statement);
		matrix.db.MQLCommand command = new matrix.db.MQLCommand();
		// The command text and its arguments travel separately to the server.
		if (!command.executeCommand(context, statement.getCommand(), statement.getArgs())) {
			throw new MQLException(command.getError());
		}
		return command.getResult();
	}

	/** Runs the statement and returns a reader of its result. */
	public static Reader executeStreamed(Context context, MQLStatement statement) throws MQLException {
		return new StringReader(execute(context, statement));
	}
}
