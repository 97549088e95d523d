package com.dassault_systemes.i3dx;

import com.matrixone.apps.domain.util.MqlUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** Each test on a fresh store file, with a context connected as the server's user. */
public abstract class StoreTestBase {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	protected Context context;

	@Before
	public void connect() throws Exception {
		// A new store file per test; set before connect, which reads the property.
		System.setProperty("matrix.store", new File(folder.getRoot(), "matrix.store").getPath());
		context = new Context("");
		context.setUser("creator");
		context.connect();
	}

	protected String mql(String command, String... args) throws Exception {
		return MqlUtil.mqlCommand(context, command, args);
	}

	/** The attribute of the object, null when the object does not exist. */
	protected String attribute(String type, String name, String attribute) throws Exception {
		String result = mql("temp query bus $1 $2 - select $3", type, name, "attribute[" + attribute + "]");
		// Takes the text after the last " =", so "    attribute[X] = Active" gives "Active"; an
		// empty result means no object.
		return result.isEmpty() ? null : result.substring(result.lastIndexOf(" =") + 2).trim();
	}

	/** Runs the command in a child process on this test's store; returns its exit status, its output going to child.log. */
	protected int process(String... command) throws Exception {
		// Output and errors both go to child.log, replaced on each run.
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(new File(folder.getRoot(), "child.log"));
		// Child processes find the same store through this variable.
		builder.environment().put("MATRIX_STORE", System.getProperty("matrix.store"));
		return builder.start().waitFor();
	}

	/** Runs the commands with stubs/mql in a child process on this test's store; returns its exit status. */
	protected int child(String... commands) throws Exception {
		List<String> command = new ArrayList<>(List.of("stubs/mql"));
		command.addAll(List.of(commands));
		return process(command.toArray(new String[0]));
	}

	/** An order file of admin1 with the roles on T1. */
	protected String order(String... roles) throws Exception {
		StringBuilder licenses = new StringBuilder();
		for (String role : roles) {
			// One license per role, all on T1.
			licenses.append("<license onlineinstance=\"T1\" role=\"").append(role).append("\"/>");
		}
		// dsxmode="false" is the only "false" in the file; a test relies on replacing it.
		return file("order.xml", "<orders dsxmode=\"false\"><order userid=\"admin1\" source=\"WEB\" customerSite=\"DS\">"
				+ licenses + "</order></orders>");
	}

	protected String file(String name, String content) throws Exception {
		File file = new File(folder.getRoot(), name);
		// Overwrites a file of the same name, so tests may reuse names.
		Files.writeString(file.toPath(), content);
		return file.getPath();
	}
}
