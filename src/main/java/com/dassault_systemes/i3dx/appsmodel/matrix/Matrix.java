package com.dassault_systemes.i3dx.appsmodel.matrix;

import com.dassault_systemes.i3dx.appsmodel.matrix.mql.factory.MQLFactory;
import com.dassault_systemes.i3dx.appsmodel.matrix.mql.factory.MQLStatement;
import com.dassault_systemes.i3dx.appsmodel.matrix.mql.parsers.MQLParserBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads and writes the model objects and connections on the server of a context, through MQL only.
 */
public class Matrix {

	private static final Logger logger = LoggerFactory.getLogger(Matrix.class);
	/**
	 * Matches an end selectable such as "from.attribute[Title]" or "to.attribute[Title].value".
	 * Group 1 is the side and group 2 the attribute name.
	 */
	private static final Pattern END_ATTRIBUTE = Pattern.compile("(from|to)\\.attribute\\[(.+)\\](?:\\.value)?");

	private final Context context;
	private final MQLFactory factory = new MQLFactory();
	/**
	 * True only between a successful start and the commit or abort that follows. abortIfActive
	 * relies on it.
	 */
	private boolean transactionActive;

	public Matrix(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void beginTransactionReadWrite() throws MatrixException {
		transaction("start transaction update");
		transactionActive = true;
	}

	public void commit() throws MatrixException {
		// The flag is cleared only after the commit succeeds. A failed commit leaves it set, so a
		// later abortIfActive still aborts.
		transaction("commit transaction");
		transactionActive = false;
	}

	public void abort() throws MatrixException {
		// The flag is cleared before the abort runs, so an abort that fails is not tried again by
		// abortIfActive.
		transactionActive = false;
		transaction("abort transaction");
	}

	/** Commits; false when that fails. */
	public boolean commitWithCheck() {
		try {
			commit();
			return true;
		} catch (MatrixException e) {
			logger.error("Commit failed : {}", e.getMessage());
			return false;
		}
	}

	public void abortIfActive() {
		if (transactionActive) {
			try {
				abort();
			} catch (MatrixException e) {
				logger.error("Abort failed : {}", e.getMessage());
			}
		}
	}

	private void transaction(String command) throws MatrixException {
		try {
			MQLCommand.execute(context, new MQLStatement(command));
		} catch (MQLException e) {
			throw new MatrixException(e.getMessage());
		}
	}

	/** True when the object exists; its id and attributes are then loaded. */
	public boolean exists(BusinessObject object) throws MQLException {
		// Matches on type and name only, with no where clause and every attribute. When several
		// revisions match, only the first found is loaded.
		List<IBusinessObject> found = query(object.getType(), object.getName(), null, null);
		if (found.isEmpty()) {
			return false;
		}
		object.load(found.get(0));
		return true;
	}

	/** Loads the id and every attribute of the object, which must exist. */
	public void fetch(BusinessObject object) throws MQLException {
		if (!exists(object)) {
			throw new MQLException(object.getType() + " " + object.getName() + " does not exist");
		}
	}

	public void create(BusinessObject object) throws MQLException {
		run(new MQLStatement("add bus").value(object.getType()).value(object.getName()).value(object.getRevision())
				.attributes(object.getAttributes()));
	}

	/** Writes the attributes of the object; by id when known, so that a changed name renames it. */
	public void update(BusinessObject object) throws MQLException {
		MQLStatement statement = select(new MQLStatement("modify bus"), object);
		// Once the id is known, the statement addresses the object by id and sets its name too.
		// Without an id it is found by type, name and revision, and the name cannot change.
		if (object.getId() != null) {
			statement.keywords("name").value(object.getName());
		}
		run(statement.attributes(object.getAttributes()));
	}

	public void delete(BusinessObject object) throws MQLException {
		run(select(new MQLStatement("delete bus"), object));
	}

	/**
	 * An object without an id is addressed by its type, name and revision triple; otherwise by its
	 * id alone.
	 */
	private static MQLStatement select(MQLStatement statement, BusinessObject object) {
		if (object.getId() == null) {
			return statement.value(object.getType()).value(object.getName()).value(object.getRevision());
		}
		return statement.value(object.getId());
	}

	/** True when the connection exists between its ends; its id and attributes are then loaded. */
	public boolean exists(Relationship relationship) throws MQLException {
		String where = is("from.type", relationship.getFrom().getType(), "from.name", relationship.getFrom().getName(), "to.type",
				relationship.getTo().getType(), "to.name", relationship.getTo().getName());
		// The factory returns the relationship itself, so the id and attributes of the match are
		// set on it. Ends are matched by type and name, not revision.
		List<Relationship> found = fetchConnections(relationship.getType(), where, null, List.of(), List.of(),
				(from, to) -> relationship);
		return !found.isEmpty();
	}

	public void create(Relationship relationship) throws MQLException {
		run(ends(new MQLStatement("add connection").value(relationship.getType()), relationship)
				.attributes(relationship.getAttributes()));
	}

	/** Writes the attributes and the ends of the connection, found by its id. */
	public void update(Relationship relationship) throws MQLException {
		run(ends(new MQLStatement("modify connection").value(relationship.getId()), relationship)
				.attributes(relationship.getAttributes()));
	}

	/**
	 * Both ends are always given by type, name and revision, never by id.
	 */
	private static MQLStatement ends(MQLStatement statement, Relationship relationship) {
		BusinessObject from = relationship.getFrom();
		BusinessObject to = relationship.getTo();
		return statement.keywords("from").value(from.getType()).value(from.getName()).value(from.getRevision())
				.keywords("to").value(to.getType()).value(to.getName()).value(to.getRevision());
	}

	/** The where clause that each selectable equals the value after it. */
	public static String is(String... selectablesAndValues) {
		// Arguments come in selectable and value pairs. For example is("from.type", "Role",
		// "from.name", "IFW") gives from.type=="Role"&&from.name=="IFW".
		StringBuilder where = new StringBuilder();
		for (int i = 0; i < selectablesAndValues.length; i += 2) {
			where.append(i == 0 ? "" : "&&").append(selectablesAndValues[i]).append("==\"").append(selectablesAndValues[i + 1])
					.append('"');
		}
		return where.toString();
	}

	/**
	 * The objects of the type whose name matches the pattern and the where clause (null for none), with their id and
	 * the given attributes (all when null).
	 */
	public List<IBusinessObject> query(String type, String namePattern, String where, Collection<String> attributes)
			throws MQLException {
		// The id is always selected, whatever attributes are asked for.
		MQLFactory.Select select = attributes(factory.select().add("id"), "", attributes);
		return parse(factory.tempQuery(factory.businessobject(type, namePattern, "-")).where(where).select(select).build());
	}

	/** The objects of query(...), each made by the factory from its name and loaded. */
	public <T extends BusinessObject> List<T> fetchAll(String type, String where, Collection<String> attributes,
			Function<String, T> objectFactory) throws MQLException {
		List<T> objects = new ArrayList<>();
		// "*" matches every name, so only the where clause narrows the result.
		for (IBusinessObject found : query(type, "*", where, attributes)) {
			T object = objectFactory.apply(found.getName());
			object.load(found);
			objects.add(object);
		}
		return objects;
	}

	/**
	 * The connections of the type matching the where clause, each made by the factory from its two ends (with their
	 * type, name, id and the given attributes), then loaded with its id and the given attributes (all when null, for
	 * the connection and for each end).
	 */
	public <R extends Relationship> List<R> fetchConnections(String type, String where, Collection<String> attributes,
			Collection<String> fromAttributes, Collection<String> toAttributes,
			BiFunction<BusinessObject, BusinessObject, R> connectionFactory) throws MQLException {
		MQLFactory.Select select = attributes(factory.select().add("id"), "", attributes);
		// End values are selected with a "from." or "to." prefix so that end() can tell them apart
		// from the connection's own values.
		attributes(select.add("from.type").add("from.name").add("from.id"), "from.", fromAttributes);
		attributes(select.add("to.type").add("to.name").add("to.id"), "to.", toAttributes);
		List<R> connections = new ArrayList<>();
		for (IBusinessObject found : parse(factory.queryConnection(type).where(where).select(select).build())) {
			Map<String, String> values = found.getAttributes();
			R connection = connectionFactory.apply(end(values, "from"), end(values, "to"));
			connection.setId(found.getId());
			values.forEach((name, value) -> {
				// Prefixed end values stay on the ends and never become attributes of the
				// connection.
				if (!name.startsWith("from.") && !name.startsWith("to.")) {
					connection.setAttribute(name, value);
				}
			});
			connections.add(connection);
		}
		return connections;
	}

	/** Selects the attributes (every one when null), with the prefix of a connection end or "". */
	private static MQLFactory.Select attributes(MQLFactory.Select select, String prefix, Collection<String> attributes) {
		if (attributes == null) {
			// A null list selects every attribute. An empty list selects none, as the callers of
			// exists() use it.
			return select.add(prefix + "attribute.value");
		}
		// For example, prefix "from." and attribute Title select from.attribute[Title].
		attributes.forEach(attribute -> select.add(prefix + "attribute[" + attribute + "]"));
		return select;
	}

	private static BusinessObject end(Map<String, String> values, String side) {
		BusinessObject end = new BusinessObject(values.get(side + ".type"), values.get(side + ".name"));
		end.setId(values.get(side + ".id"));
		values.forEach((name, value) -> {
			Matcher m = END_ATTRIBUTE.matcher(name);
			// The side must match, so a "to." attribute never lands on the "from" end.
			if (m.matches() && m.group(1).equals(side)) {
				end.setAttribute(m.group(2), value);
			}
		});
		return end;
	}

	private List<IBusinessObject> parse(MQLStatement statement) throws MQLException {
		MQLParserBus parser = new MQLParserBus();
		parser.parse(MQLCommand.executeStreamed(context, statement));
		return parser.getResult();
	}

	private void run(MQLStatement statement) throws MQLException {
		MQLCommand.execute(context, statement);
	}
}
