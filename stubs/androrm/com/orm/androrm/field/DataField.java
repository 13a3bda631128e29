// Part of the replacement of the androrm ORM: a field that stands in one column of its model's table.
package com.orm.androrm.field;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

public abstract class DataField<T> {
	protected T value;

	public T get() {
		return value;
	}

	public void set(T value) {
		this.value = value;
	}

	public abstract String sqlType();

	/** Reads the value from the cursor's column, which is not null. */
	protected abstract T read(Cursor c, int column);

	public void load(Cursor c, int column) {
		value = c.isNull(column) ? null : read(c, column);
	}

	/** Dates go in as milliseconds, so that they sort by time; booleans as 1 or 0. */
	public void put(ContentValues row, String column) {
		if (value == null) {
			row.putNull(column);
		} else if (value instanceof String) {
			row.put(column, (String) value);
		} else if (value instanceof Date) {
			row.put(column, ((Date) value).getTime());
		} else if (value instanceof Boolean) {
			row.put(column, (Boolean) value);
		} else {
			row.put(column, ((Number) value).longValue());
		}
	}
}
