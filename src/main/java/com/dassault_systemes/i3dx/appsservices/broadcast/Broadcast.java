/*
 * Runs as a thread that connects a context of its own, then for each user and each computing
 * environment synchronizes that one pair and appends a timestamped OK or KO line to broadcast.log.
 * A failure on one pair is logged and written as KO without stopping the rest; only a failed
 * connect or write ends the run early, and the context is shut down on every exit.
 */
package com.dassault_systemes.i3dx.appsservices.broadcast;

import com.dassault_systemes.i3dx.appsservices.synchro.UserSynchro;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.time.LocalDateTime;
import java.util.Set;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Synchronizes users on computing environments, on a context of its own, appending a line per user and
 * computing environment, OK or KO, to LOGDIR/broadcast.log.
 */
public class Broadcast extends Thread {

	private static final Logger logger = LoggerFactory.getLogger(Broadcast.class);

	private final Set<String> computingEnvironments;
	private final Set<String> users;
	private final File log;

	public Broadcast(Set<String> computingEnvironments, Set<String> users, String logDir) {
		this.computingEnvironments = computingEnvironments;
		this.users = users;
		this.log = new File(logDir, "broadcast.log");
	}

	@Override
	public void run() {
		Context context = new Context("");
		// Opened in append mode, so each run adds lines after those of earlier runs; the writer
		// closes before the finally shuts the context down.
		try (Writer writer = new FileWriter(log, true)) {
			context.connect();
			for (String user : users) {
				for (String computingEnvironment : computingEnvironments) {
					boolean ok;
					try {
						// The one-element set limits synchronize to this environment, so a user
						// with no membership on it comes back true and is written OK, while a
						// missing person comes back false and is written KO.
						ok = UserSynchro.synchronize(context, user, Set.of(computingEnvironment));
					} catch (Exception e) {
						logger.error("Broadcast of {} on {} failed : {}", user, computingEnvironment, e.getMessage());
						ok = false;
					}
					// Written after each pair rather than at the end, so the lines of pairs
					// already done are in the file even if a later write throws.
					writer.write(LocalDateTime.now() + " " + user + " " + computingEnvironment + " " + (ok ? "OK" : "KO") + "\n");
				}
			}
		} catch (IOException | MatrixException e) {
			logger.error("Broadcast failed : {}", e.getMessage());
		} finally {
			try {
				context.shutdown();
			} catch (MatrixException e) {
				logger.error("Cannot disconnect : {}", e.getMessage());
			}
		}
	}
}
