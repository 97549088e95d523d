package com.dassault_systemes.i3dx.appsmodel.matrix.mql.factory;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the MQL statements of queries.
 */
public class MQLFactory {

	/** temp query bus of the objects matching the type, name and revision patterns. */
	public Query tempQuery(BusinessObjectPattern pattern) {
		return new Query(new MQLStatement("temp query bus").value(pattern.type).value(pattern.name).value(pattern.revision));
	}

	/** query connection of the connections of the type. */
	public Query queryConnection(String type) {
		return new Query(new MQLStatement("query connection type").value(type));
	}

	/** list of admin objects. */
	public ListStatement list() {
		return new ListStatement();
	}

	public BusinessObjectPattern businessobject(String type, String name, String revision) {
		return new BusinessObjectPattern(type, name, revision);
	}

	public Select select() {
		return new Select();
	}

	/** Type, name and revision patterns of business objects. */
	public static class BusinessObjectPattern {
		private final String type;
		private final String name;
		private final String revision;

		BusinessObjectPattern(String type, String name, String revision) {
			this.type = type;
			this.name = name;
			this.revision = revision;
		}
	}

	/** The selectables of a query. */
	public static class Select {
		private final List<String> selectables = new ArrayList<>();

		public Select add(String selectable) {
			selectables.add(selectable);
			return this;
		}

		public Select addAttribute(String attribute) {
			return add("attribute[" + attribute + "]");
		}
	}

	/** list of admin objects. */
	public static class ListStatement {

		/** list person, then pattern(...) and select(...). */
		public Query person() {
			return new Query(new MQLStatement("list person"));
		}
	}

	/** A query or a list, with its pattern, an optional where clause and selectables. */
	public static class Query {
		private final MQLStatement statement;

		Query(MQLStatement statement) {
			this.statement = statement;
		}

		public Query pattern(String pattern) {
			statement.value(pattern);
			return this;
		}

		/** Terms SELECTABLE=="VALUE" joined by &&; null for none. */
		public Query where(String where) {
			if (where != null) {
				statement.keywords("where").value(where);
			}
			return this;
		}

		public Query select(Select select) {
			statement.keywords("select");
			select.selectables.forEach(statement::value);
			return this;
		}

		public MQLStatement build() {
			return statement;
		}
	}
}
