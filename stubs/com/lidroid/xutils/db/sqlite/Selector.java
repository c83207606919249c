// Replacement for xUtils 2's Selector: which entity table to read, with an optional WHERE and ORDER BY.
package com.lidroid.xutils.db.sqlite;

public class Selector {

	private final Class<?> entityType;

	private WhereBuilder whereBuilder;

	private final StringBuilder orderBy = new StringBuilder();

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(WhereBuilder whereBuilder) {
		this.whereBuilder = whereBuilder;
		return this;
	}

	public Selector orderBy(String columnName, boolean desc) {
		if (orderBy.length() > 0) {
			orderBy.append(", ");
		}
		orderBy.append('"').append(columnName).append('"').append(desc ? " DESC" : " ASC");
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** The WHERE condition without the keyword, or null. */
	public String getWhereSql() {
		return whereBuilder != null ? whereBuilder.getSql() : null;
	}

	public String[] getWhereArgs() {
		return whereBuilder != null ? whereBuilder.getArgs() : new String[0];
	}

	/** The ORDER BY list without the keyword, or null. */
	public String getOrderBy() {
		return orderBy.length() > 0 ? orderBy.toString() : null;
	}
}
