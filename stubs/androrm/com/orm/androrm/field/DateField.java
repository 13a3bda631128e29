// Part of the replacement of the androrm ORM: a date column, in milliseconds.
package com.orm.androrm.field;

import android.database.Cursor;

import java.util.Date;

public class DateField extends DataField<Date> {
	@Override
	public String sqlType() {
		return "INTEGER";
	}

	@Override
	protected Date read(Cursor c, int column) {
		return new Date(c.getLong(column));
	}
}
