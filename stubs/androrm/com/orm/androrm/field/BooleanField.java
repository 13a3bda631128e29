// Part of the replacement of the androrm ORM: a boolean column, 1 or 0.
package com.orm.androrm.field;

import android.database.Cursor;

public class BooleanField extends DataField<Boolean> {
	@Override
	public String sqlType() {
		return "INTEGER";
	}

	@Override
	protected Boolean read(Cursor c, int column) {
		return c.getInt(column) != 0;
	}
}
