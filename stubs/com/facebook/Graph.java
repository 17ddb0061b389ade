// The account file that stands in for Facebook's sign-in and Graph server. The system property
// facebook.graph.file names a JSON file: "account" (id, name, email, gender, birthday) and the tables
// "user", "album", "photo", "photo_tag", each an array of rows (objects of columns). query() reads the
// FQL forms FacebookHelper sends: SELECT columns FROM table [WHERE conditions] [LIMIT n [OFFSET n]],
// conditions  a = b, a <> b, a > b, a >= b, a IN (subquery)  joined by AND and OR (AND first).
// A word starting with a letter names a column, me() is the account's id, other words, numbers and
// quoted text are values; values compare as text, > and >= as numbers. A row without a column
// matches no condition on it and leaves it out of its answer.
package com.facebook;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Graph {
	static final String FILE_PROPERTY = "facebook.graph.file";
	private static final Pattern TOKEN = Pattern.compile("\\s*(>=|<>|[=>(),]|'[^']*'|\"[^\"]*\"|[A-Za-z0-9_.]+)\\s*");
	private static final List<String> TABLES = Arrays.asList("user", "album", "photo", "photo_tag");

	private final JSONObject graph;
	private final List<String> tokens = new ArrayList<String>();
	private int pos;

	/* The file's contents, or null when there is no file or it holds no account. */
	static JSONObject load() {
		String path = System.getProperty(FILE_PROPERTY);
		if (path == null) return null;
		try {
			JSONObject graph = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
			return graph.optJSONObject("account") != null ? graph : null;
		} catch (IOException | JSONException e) {
			return null;
		}
	}

	static JSONArray query(JSONObject graph, String fql) {
		Graph q = new Graph(graph, fql == null ? "" : fql);
		JSONArray rows = q.select();
		if (q.pos < q.tokens.size()) throw q.error();
		return rows;
	}

	private Graph(JSONObject graph, String fql) {
		this.graph = graph;
		Matcher m = TOKEN.matcher(fql);
		for (int at = 0; at < fql.length(); at = m.end()) {
			m.region(at, fql.length());
			if (!m.lookingAt()) throw new FacebookException("FQL: can't read \"" + fql.substring(at) + "\"");
			tokens.add(m.group(1));
		}
	}

	/* Reads one SELECT, subqueries included, and answers its rows. */
	private JSONArray select() {
		expect("SELECT");
		List<String> columns = new ArrayList<String>();
		do {
			String column = next();
			if (!column.matches("[A-Za-z][A-Za-z0-9_]*")) throw error();
			columns.add(column);
		} while (accept(","));
		expect("FROM");
		String table = next();
		if (!TABLES.contains(table)) throw new FacebookException("FQL: no table " + table);
		Predicate<JSONObject> where = accept("WHERE") ? or() : null;
		// Only LIMIT and OFFSET can follow the conditions, so rows come out in the file's order,
		// whereas FQL on Facebook's server also accepted ORDER BY.
		int limit = accept("LIMIT") ? number() : Integer.MAX_VALUE;
		int offset = accept("OFFSET") ? number() : 0;

		JSONArray all = graph.optJSONArray(table);
		JSONArray rows = new JSONArray();
		int matched = 0;
		for (int i = 0; all != null && i < all.length() && rows.length() < limit; i++) {
			JSONObject row = all.optJSONObject(i);
			if (row == null || (where != null && !where.test(row)) || matched++ < offset) continue;
			JSONObject out = new JSONObject();
			try {
				for (String column : columns) {
					if (row.has(column)) out.put(column, row.get(column));
				}
			} catch (JSONException e) {
				throw new FacebookException(e.getMessage());
			}
			rows.put(out);
		}
		return rows;
	}

	private Predicate<JSONObject> or() {
		Predicate<JSONObject> c = and();
		while (accept("OR")) c = c.or(and());
		return c;
	}

	private Predicate<JSONObject> and() {
		Predicate<JSONObject> c = condition();
		while (accept("AND")) c = c.and(condition());
		return c;
	}

	private Predicate<JSONObject> condition() {
		final Function<JSONObject, Object> left = operand();
		if (accept("IN")) {
			// The subquery doesn't depend on the row, so it is answered once, here.
			expect("(");
			JSONArray sub = select();
			expect(")");
			final Set<String> values = new HashSet<String>();
			for (int i = 0; i < sub.length(); i++) {
				Iterator<String> keys = sub.optJSONObject(i).keys();
				if (keys.hasNext()) values.add(String.valueOf(sub.optJSONObject(i).opt(keys.next())));
			}
			return row -> left.apply(row) != null && values.contains(String.valueOf(left.apply(row)));
		}
		String op = next();
		final Function<JSONObject, Object> right = operand();
		switch (op) {
		case "=":
			return row -> left.apply(row) != null && right.apply(row) != null
					&& String.valueOf(left.apply(row)).equals(String.valueOf(right.apply(row)));
		case "<>":
			return row -> left.apply(row) != null && right.apply(row) != null
					&& !String.valueOf(left.apply(row)).equals(String.valueOf(right.apply(row)));
		case ">":
			return row -> compare(left.apply(row), right.apply(row)) > 0;
		case ">=":
			return row -> compare(left.apply(row), right.apply(row)) >= 0;
		default:
			pos--;
			throw error();
		}
	}

	/* Numeric order of two values; Integer.MIN_VALUE when either is missing or not a number. */
	private static int compare(Object a, Object b) {
		try {
			return Double.compare(Double.parseDouble(String.valueOf(a)), Double.parseDouble(String.valueOf(b)));
		} catch (NumberFormatException e) {
			return Integer.MIN_VALUE;
		}
	}

	private Function<JSONObject, Object> operand() {
		final String t = next();
		if (t.equalsIgnoreCase("me") && accept("(")) {
			expect(")");
			final Object me = graph.optJSONObject("account").opt("id");
			return row -> me;
		}
		if (t.startsWith("'") || t.startsWith("\"")) {
			final String text = t.substring(1, t.length() - 1);
			return row -> text;
		}
		if (!t.matches("[A-Za-z0-9_.]+")) {
			pos--;
			throw error();
		}
		if (Character.isLetter(t.charAt(0))) return row -> row.opt(t);
		return row -> t;
	}

	private int number() {
		try {
			return Integer.parseInt(next());
		} catch (NumberFormatException e) {
			pos--;
			throw error();
		}
	}

	private String next() {
		if (pos >= tokens.size()) throw error();
		return tokens.get(pos++);
	}

	private boolean accept(String word) {
		if (pos < tokens.size() && tokens.get(pos).equalsIgnoreCase(word)) {
			pos++;
			return true;
		}
		return false;
	}

	private void expect(String word) {
		if (!accept(word)) throw error();
	}

	private FacebookException error() {
		return new FacebookException("FQL: can't read the query at " + (pos < tokens.size() ? "\"" + tokens.get(pos) + "\"" : "its end"));
	}
}
