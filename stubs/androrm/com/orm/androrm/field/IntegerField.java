// Part of the replacement of the androrm ORM: an integer column.
package com.orm.androrm.field;

import android.database.Cursor;

public class IntegerField extends DataField<Integer> {
	@Override
	public String sqlType() {
		return "INTEGER";
	}

	@Override
	protected Integer read(Cursor c, int column) {
		return c.getInt(column);
	}
}
