// Part of the replacement of the androrm ORM: a text column.
package com.orm.androrm.field;

import android.database.Cursor;

public class CharField extends DataField<String> {
	public CharField() {
	}

	/** SQLite keeps text of any length: the length is taken and not enforced. */
	public CharField(int maxLength) {
	}

	@Override
	public String sqlType() {
		return "TEXT";
	}

	@Override
	protected String read(Cursor c, int column) {
		return c.getString(column);
	}
}
