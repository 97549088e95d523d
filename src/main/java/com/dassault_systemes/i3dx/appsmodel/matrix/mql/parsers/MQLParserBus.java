package com.dassault_systemes.i3dx.appsmodel.matrix.mql.parsers;

import com.dassault_systemes.i3dx.appsmodel.matrix.BusinessObject;
import com.dassault_systemes.i3dx.appsmodel.matrix.IBusinessObject;
import com.dassault_systemes.i3dx.appsmodel.matrix.MQLException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the output of a query: a line "TYPE NAME REV" (or "connection ID") per record, then a line
 * "    SELECTABLE = VALUE" per selected value. id gives the id, attribute[A] and attribute[A].value
 * give attribute A; any other selectable (such as from.name) is kept as an attribute of that name.
 */
public class MQLParserBus {

	private static final Pattern SELECTED = Pattern.compile("\\s+(\\S.*?) =(?: (.*))?");
	private static final Pattern ATTRIBUTE = Pattern.compile("attribute\\[(.+)\\](?:\\.value)?");

	private final List<IBusinessObject> result = new ArrayList<>();

	public void parse(Reader reader) throws MQLException {
		BusinessObject current = null;
		try (BufferedReader lines = new BufferedReader(reader)) {
			for (String line = lines.readLine(); line != null; line = lines.readLine()) {
				Matcher selected = SELECTED.matcher(line);
				if (line.isBlank()) {
					continue;
				} else if (!selected.matches()) {
					String[] head = line.trim().split("\t");
					current = new BusinessObject(head[0], head.length > 1 ? head[1] : "");
					result.add(current);
				} else if (current != null) {
					String selectable = selected.group(1);
					String value = selected.group(2) == null ? "" : selected.group(2);
					Matcher attribute = ATTRIBUTE.matcher(selectable);
					if ("id".equals(selectable)) {
						current.setId(value);
					} else {
						current.setAttribute(attribute.matches() ? attribute.group(1) : selectable, value);
					}
				}
			}
		} catch (IOException e) {
			throw new MQLException("Cannot read query output: " + e.getMessage());
		}
	}

	public List<IBusinessObject> getResult() {
		return result;
	}
}
