/*
 * Stand-in for the ENOVIA kernel: the database of one store file (business objects, connections,
 * admin persons and products, env globals) and the MQL commands that the programs use on it.
 * It is kept in memory, one instance per file per JVM, and saved by Java serialization.
 */
package matrix.db;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import matrix.util.MatrixException;

class Store {

	private static final Map<String, Store> OPEN = new HashMap<>();
	private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|'([^']*)'|((?:\\[[^\\]]*\\]|\\S)+)");
	private static final Pattern ATTRIBUTE = Pattern.compile("attribute\\[(.+)\\](?:\\.value)?");

	/** A business object, or a connection when from and to are set. */
	static class Item implements Serializable {
		private static final long serialVersionUID = 1L;
		long id;
		String type;
		String name;
		String revision;
		Long from;
		Long to;
		final Map<String, String> attributes = new TreeMap<>();
	}

	static class Data implements Serializable {
		private static final long serialVersionUID = 1L;
		long lastId;
		final TreeMap<Long, Item> items = new TreeMap<>();
		final Map<String, String> env = new HashMap<>();
		/** admin person to its casual-hour products, each {online instance, hours, product} */
		final Map<String, List<String[]>> persons = new TreeMap<>();
		/** admin product to its description */
		final Map<String, String> products = new TreeMap<>();
	}

	private final File file;
	private Data data = new Data();

	private Store(File file) throws MatrixException {
		this.file = file;
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				data = (Data) read(in.readAllBytes());
			} catch (IOException e) {
				throw new MatrixException("Error: cannot read store " + file + ": " + e.getMessage());
			}
		}
	}

	static synchronized Store open(String path) throws MatrixException {
		File file = new File(path).getAbsoluteFile();
		Store store = OPEN.get(file.getPath());
		if (store == null) {
			store = new Store(file);
			OPEN.put(file.getPath(), store);
		}
		return store;
	}

	String execute(Context ctx, String command, List<String> args) throws MatrixException {
		String text = command.trim();
		if (text.endsWith(";")) {
			text = text.substring(0, text.length() - 1);
		}
		List<String> tokens = new ArrayList<>();
		Matcher m = TOKEN.matcher(text);
		while (m.find()) {
			if (m.group(3) == null) {
				tokens.add(m.group(1) != null ? m.group(1) : m.group(2));
			} else if (m.group(3).matches("\\$\\d+")) {
				int n = Integer.parseInt(m.group(3).substring(1));
				if (n > args.size()) {
					throw error("no value for " + m.group(3));
				}
				tokens.add(args.get(n - 1));
			} else {
				tokens.add(m.group(3));
			}
		}
		Cursor c = new Cursor(tokens);
		if (c.is("execute")) {
			// not under the store's lock: the program runs its own commands, perhaps from other threads
			return program(ctx, c);
		}
		synchronized (this) {
			String verb = c.peek();
			String result = run(ctx, c);
			if (!c.done()) {
				throw error("unexpected '" + c.next() + "'");
			}
			if (ctx.snapshot == null && verb.matches("(?i)add|modify|delete|set")) {
				save();
			}
			return result;
		}
	}

	private String run(Context ctx, Cursor c) throws MatrixException {
		String verb = c.next().toLowerCase();
		switch (verb) {
			case "start":
				c.expect("transaction");
				c.is("update");
				if (ctx.snapshot != null) {
					throw error("transaction already active");
				}
				ctx.snapshot = write(data);
				return "";
			case "commit":
				c.expect("transaction");
				checkTransaction(ctx);
				ctx.snapshot = null;
				save();
				return "";
			case "abort":
				c.expect("transaction");
				checkTransaction(ctx);
				abort(ctx);
				return "";
			case "add":
			case "modify":
			case "delete":
				if (c.is("bus", "businessobject")) {
					return bus(verb, c);
				}
				if (c.is("connection")) {
					return connection(verb, c);
				}
				if (!"delete".equals(verb) && c.is("person")) {
					return person(verb, c);
				}
				if (!"modify".equals(verb) && c.is("product")) {
					return product(verb, c);
				}
				break;
			case "temp":
				c.expect("query");
				c.expect("bus", "businessobject");
				return query(c, c.next(), c.next(), c.next(), null);
			case "query":
				c.expect("connection");
				c.expect("type");
				return query(c, "*", "*", "*", c.next());
			case "list":
				if (c.is("person")) {
					return listPersons(c.next(), c.is("select") && c.is("onlineinstance.casualhour.product"));
				}
				if (c.is("product")) {
					return listProducts(c.next(), c.is("select") && c.is("description"));
				}
				break;
			case "set":
				c.expect("env");
				c.expect("global");
				data.env.put(c.next(), c.next());
				return "";
			case "get":
				c.expect("env");
				c.expect("global");
				return data.env.getOrDefault(c.next(), "");
			default:
				break;
		}
		throw error("unknown command '" + verb + "'");
	}

	private String bus(String verb, Cursor c) throws MatrixException {
		if ("add".equals(verb)) {
			Item item = new Item();
			item.type = c.next();
			item.name = c.next();
			item.revision = c.next();
			if (find(item.type, item.name, item.revision) != null) {
				throw error("business object '" + item.type + " " + item.name + " " + item.revision + "' already exists");
			}
			attributes(item, c);
			add(item);
			return "";
		}
		Item item = c.peek().matches("\\d+") ? byId(c.next(), false) : existing(c.next(), c.next(), c.next());
		if ("delete".equals(verb)) {
			data.items.values().removeIf(i -> i == item || Objects.equals(i.from, item.id) || Objects.equals(i.to, item.id));
			return "";
		}
		if (c.is("name")) {
			String newName = c.next();
			if (!newName.equals(item.name) && find(item.type, newName, item.revision) != null) {
				throw error("business object '" + item.type + " " + newName + " " + item.revision + "' already exists");
			}
			item.name = newName;
		}
		attributes(item, c);
		return "";
	}

	private String connection(String verb, Cursor c) throws MatrixException {
		if ("add".equals(verb)) {
			Item item = new Item();
			item.type = c.next();
			c.expect("from");
			item.from = existing(c.next(), c.next(), c.next()).id;
			c.expect("to");
			item.to = existing(c.next(), c.next(), c.next()).id;
			attributes(item, c);
			add(item);
			return "";
		}
		Item item = byId(c.next(), true);
		if ("delete".equals(verb)) {
			data.items.remove(item.id);
			return "";
		}
		if (c.is("from")) {
			item.from = existing(c.next(), c.next(), c.next()).id;
		}
		if (c.is("to")) {
			item.to = existing(c.next(), c.next(), c.next()).id;
		}
		attributes(item, c);
		return "";
	}

	private String person(String verb, Cursor c) throws MatrixException {
		String name = c.next();
		if ("add".equals(verb)) {
			if (data.persons.containsKey(name)) {
				throw error("person '" + name + "' already exists");
			}
			data.persons.put(name, new ArrayList<>());
			return "";
		}
		List<String[]> products = data.persons.get(name);
		if (products == null) {
			throw error("person '" + name + "' does not exist");
		}
		boolean add = c.is("add");
		if (!add) {
			c.expect("remove");
		}
		c.expect("product");
		String product = c.next();
		c.expect("casualhour");
		String hours = c.next();
		c.expect("onlineinstance");
		String[] entry = { c.next(), hours, product };
		if (add) {
			products.add(entry);
		} else {
			products.removeIf(e -> Arrays.equals(e, entry));
		}
		return "";
	}

	private String product(String verb, Cursor c) throws MatrixException {
		String name = c.next();
		if ("add".equals(verb)) {
			if (data.products.containsKey(name)) {
				throw error("product '" + name + "' already exists");
			}
			data.products.put(name, c.is("description") ? c.next() : "");
			return "";
		}
		if (data.products.remove(name) == null) {
			throw error("product '" + name + "' does not exist");
		}
		return "";
	}

	private String query(Cursor c, String typePattern, String namePattern, String revisionPattern, String relationship)
			throws MatrixException {
		String where = c.is("where") ? c.next() : null;
		List<String> selects = new ArrayList<>();
		if (c.is("select")) {
			while (!c.done()) {
				selects.add(c.next());
			}
		}
		StringBuilder out = new StringBuilder();
		for (Item item : data.items.values()) {
			boolean matching = relationship == null
					? item.from == null && like(item.type, typePattern) && like(item.name, namePattern)
							&& like(item.revision, revisionPattern)
					: item.from != null && like(item.type, relationship);
			if (matching && matches(item, where)) {
				out.append(item.from == null ? item.type + "\t" + item.name + "\t" + item.revision : "connection\t" + item.id)
						.append('\n');
				for (String select : selects) {
					print(out, item, select, "");
				}
			}
		}
		return out.toString();
	}

	private void print(StringBuilder out, Item item, String select, String prefix) {
		Item end = end(item, select);
		if (end != null) {
			int dot = select.indexOf('.');
			print(out, end, select.substring(dot + 1), prefix + select.substring(0, dot + 1));
		} else if ("attribute.value".equals(select)) {
			item.attributes.forEach((a, v) -> out.append("    ").append(prefix).append("attribute[").append(a).append("].value = ")
					.append(v).append('\n'));
		} else {
			out.append("    ").append(prefix).append(select).append(" = ").append(value(item, select)).append('\n');
		}
	}

	private String value(Item item, String select) {
		Item end = end(item, select);
		if (end != null) {
			return value(end, select.substring(select.indexOf('.') + 1));
		}
		switch (select) {
			case "id":
				return String.valueOf(item.id);
			case "type":
				return item.type;
			case "name":
				return item.from == null ? item.name : "";
			case "revision":
				return item.from == null ? item.revision : "";
			default:
				Matcher m = ATTRIBUTE.matcher(select);
				return m.matches() ? item.attributes.getOrDefault(m.group(1), "") : "";
		}
	}

	/** The end of a connection that a from.S or to.S selectable names, else null. */
	private Item end(Item item, String select) {
		if (item.from == null) {
			return null;
		}
		return select.startsWith("from.") ? data.items.get(item.from) : select.startsWith("to.") ? data.items.get(item.to) : null;
	}

	private boolean matches(Item item, String where) throws MatrixException {
		if (where == null) {
			return true;
		}
		// Each &&-separated term is split at its first == and compared as plain strings, and a
		// term without == is an error; MQL where clauses also accept other operators such as !=, <
		// and ||, which this stub does not evaluate.
		for (String term : where.split("&&")) {
			int eq = term.indexOf("==");
			if (eq < 0) {
				throw error("cannot read where clause '" + where + "'");
			}
			String expected = term.substring(eq + 2).trim();
			if (expected.length() >= 2 && expected.startsWith("\"") && expected.endsWith("\"")) {
				expected = expected.substring(1, expected.length() - 1);
			}
			if (!value(item, term.substring(0, eq).trim()).equals(expected)) {
				return false;
			}
		}
		return true;
	}

	private String listPersons(String pattern, boolean withProducts) {
		StringBuilder out = new StringBuilder();
		data.persons.forEach((name, products) -> {
			if (like(name, pattern)) {
				out.append("person ").append(name).append('\n');
				for (String[] p : withProducts ? products : List.<String[]>of()) {
					out.append("    onlineinstance[").append(p[0]).append("].casualhour[").append(p[1]).append("].product = ")
							.append(p[2]).append('\n');
				}
			}
		});
		return out.toString();
	}

	private String listProducts(String pattern, boolean withDescription) {
		StringBuilder out = new StringBuilder();
		data.products.forEach((name, description) -> {
			if (like(name, pattern)) {
				out.append("product ").append(name).append('\n');
				if (withDescription) {
					out.append("    description = ").append(description).append('\n');
				}
			}
		});
		return out.toString();
	}

	/** execute program NAME -method METHOD {ARG}: calls METHOD(Context, String[]) of class NAME_mxJPO. */
	private String program(Context ctx, Cursor c) throws MatrixException {
		c.expect("program");
		String name = c.next();
		c.expect("-method");
		String method = c.next();
		List<String> rest = new ArrayList<>();
		while (!c.done()) {
			rest.add(c.next());
		}
		String[] args = rest.toArray(new String[0]);
		boolean inTransaction = ctx.snapshot != null;
		try {
			Class<?> jpoClass = Class.forName(name + "_mxJPO");
			Object jpo;
			try {
				jpo = jpoClass.getConstructor(Context.class, String[].class).newInstance(ctx, args);
			} catch (NoSuchMethodException e) {
				jpo = jpoClass.getConstructor().newInstance();
			}
			Object result = jpoClass.getMethod(method, Context.class, String[].class).invoke(jpo, ctx, args);
			if (result instanceof Integer && (Integer) result != 0) {
				throw error("program '" + name + "' method '" + method + "' returned " + result);
			}
			return result == null ? "" : String.valueOf(result);
		} catch (InvocationTargetException e) {
			throw error("program '" + name + "' method '" + method + "' failed: " + e.getCause());
		} catch (ReflectiveOperationException e) {
			throw error("program '" + name + "' method '" + method + "' cannot be run: " + e);
		} finally {
			if (!inTransaction && ctx.snapshot != null) {
				abort(ctx);
			}
		}
	}

	synchronized void abort(Context ctx) throws MatrixException {
		data = (Data) read(ctx.snapshot);
		ctx.snapshot = null;
	}

	private void checkTransaction(Context ctx) throws MatrixException {
		if (ctx.snapshot == null) {
			throw error("no transaction active");
		}
	}

	private void attributes(Item item, Cursor c) throws MatrixException {
		while (!c.done()) {
			item.attributes.put(c.next(), c.next());
		}
	}

	private void add(Item item) {
		item.id = ++data.lastId;
		data.items.put(item.id, item);
	}

	private Item find(String type, String name, String revision) {
		for (Item item : data.items.values()) {
			if (item.from == null && item.type.equals(type) && item.name.equals(name) && item.revision.equals(revision)) {
				return item;
			}
		}
		return null;
	}

	private Item existing(String type, String name, String revision) throws MatrixException {
		Item item = find(type, name, revision);
		if (item == null) {
			throw error("business object '" + type + " " + name + " " + revision + "' does not exist");
		}
		return item;
	}

	private Item byId(String id, boolean connection) throws MatrixException {
		Item item = id.matches("\\d+") ? data.items.get(Long.parseLong(id)) : null;
		if (item == null || (item.from != null) != connection) {
			throw error((connection ? "connection '" : "business object '") + id + "' does not exist");
		}
		return item;
	}

	private static boolean like(String value, String pattern) {
		return value.matches(Arrays.stream(pattern.split("\\*", -1)).map(Pattern::quote).collect(Collectors.joining(".*")));
	}

	private void save() throws MatrixException {
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(write(data));
		} catch (IOException e) {
			throw error("cannot save store " + file + ": " + e.getMessage());
		}
	}

	private static byte[] write(Data data) throws MatrixException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(data);
		} catch (IOException e) {
			throw error("cannot copy the store: " + e.getMessage());
		}
		return bytes.toByteArray();
	}

	private static Object read(byte[] bytes) throws MatrixException {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw error("cannot read the store: " + e.getMessage());
		}
	}

	private static MatrixException error(String message) {
		return new MatrixException("Error: " + message);
	}

	/** The tokens of a command, read one after the other. */
	private static class Cursor {
		private final List<String> tokens;
		private int next;

		Cursor(List<String> tokens) {
			this.tokens = tokens;
		}

		boolean done() {
			return next >= tokens.size();
		}

		String peek() {
			return done() ? "" : tokens.get(next);
		}

		String next() throws MatrixException {
			if (done()) {
				throw error("command is incomplete");
			}
			return tokens.get(next++);
		}

		/** Takes the next token when it is one of the keywords. */
		boolean is(String... keywords) {
			for (String keyword : keywords) {
				if (keyword.equalsIgnoreCase(peek())) {
					next++;
					return true;
				}
			}
			return false;
		}

		void expect(String... keywords) throws MatrixException {
			if (!is(keywords)) {
				throw error("expected '" + keywords[0] + "' instead of '" + peek() + "'");
			}
		}
	}
}
