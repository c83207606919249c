// Replacement for xUtils 2's WhereBuilder: builds a WHERE clause whose values are bound parameters ("?").
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {

	private final StringBuilder sql = new StringBuilder();

	private final List<String> args = new ArrayList<String>();

	private WhereBuilder() {
	}

	/** columnName op value, e.g. b("state", "=", "0"); a null value with "=" / "!=" tests IS (NOT) NULL. */
	public static WhereBuilder b(String columnName, String op, Object value) {
		WhereBuilder builder = new WhereBuilder();
		builder.append(columnName, op, value);
		return builder;
	}

	private void append(String columnName, String op, Object value) {
		sql.append('"').append(columnName).append('"');
		if (value == null && "=".equals(op.trim())) {
			sql.append(" IS NULL");
		} else if (value == null && ("!=".equals(op.trim()) || "<>".equals(op.trim()))) {
			sql.append(" IS NOT NULL");
		} else {
			sql.append(' ').append(op).append(" ?");
			if (value instanceof Boolean) {
				args.add(((Boolean) value) ? "1" : "0");
			} else {
				args.add(String.valueOf(value));
			}
		}
	}

	public String getSql() {
		return sql.toString();
	}

	public String[] getArgs() {
		return args.toArray(new String[args.size()]);
	}
}
