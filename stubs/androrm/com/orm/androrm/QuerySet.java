// Replacement of the androrm ORM's QuerySet, written from this app's calls: a query on one model's
// table, run on Android's SQLite when get, count or toList asks for rows.
package com.orm.androrm;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QuerySet<T extends Model> {
	private final Context context;
	private final Class<T> model;
	private final Filter where = new Filter();
	private String order = "";
	private String limit = "";

	/** A query on the rows of model that match the SQL condition where, its ? marks bound to args. */
	public QuerySet(Context context, Class<T> model, String condition, String... args) {
		this.context = context;
		this.model = model;
		if (condition != null) {
			where.clauses.add(condition);
			where.args.addAll(Arrays.asList(args));
		}
	}

	public T get(int id) {
		where.is("_id", id);
		List<T> rows = limit(1).toList();
		return rows.isEmpty() ? null : rows.get(0);
	}

	public QuerySet<T> all() {
		return this;
	}

	public QuerySet<T> filter(Filter filter) {
		where.clauses.addAll(filter.clauses);
		where.args.addAll(filter.args);
		return this;
	}

	/** Each field is sorted ascending with a leading "+" and descending with a leading "-". */
	public QuerySet<T> orderBy(String... fields) {
		for (String field : fields) {
			String direction = field.startsWith("-") ? " DESC" : " ASC";
			String column = field.startsWith("-") || field.startsWith("+") ? field.substring(1) : field;
			order += (order.isEmpty() ? " ORDER BY \"" : ", \"") + column + "\"" + direction;
		}
		return this;
	}

	public QuerySet<T> limit(int count) {
		limit = " LIMIT " + count;
		return this;
	}

	public int count() {
		Cursor c = query("SELECT COUNT(*) FROM (SELECT _id ", ")");
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	public List<T> toList() {
		List<T> rows = new ArrayList<T>();
		Cursor c = query("SELECT * ", "");
		try {
			while (c.moveToNext()) {
				rows.add(Model.load(model, c));
			}
		} finally {
			c.close();
		}
		return rows;
	}

	private Cursor query(String select, String end) {
		String sql = select + "FROM " + Model.table(model) + (where.clauses.isEmpty() ? "" : " WHERE " + String.join(" AND ", where.clauses))
				+ order + limit + end;
		return DatabaseAdapter.getInstance(context).open().rawQuery(sql, where.args.toArray(new String[0]));
	}
}
