// Replacement of the androrm ORM's Model, written from this app's calls: a row of its class's table
// on Android's SQLite, whose columns are the class's declared field objects.
package com.orm.androrm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.orm.androrm.field.DataField;
import com.orm.androrm.field.ManyToManyField;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public abstract class Model {
	private int id;

	/**
	 * suppressAutoincrement is ignored in this stub, which never assigns ids itself, so only
	 * save(context, id) gives an object its id; in androrm the flag decides whether the primary
	 * key is autoincremented.
	 */
	protected Model(boolean suppressAutoincrement) {
	}

	public abstract boolean save(Context context);

	/** Stores this object under id, replacing an earlier row of that id, with the links added to its fields. */
	public boolean save(Context context, int id) {
		this.id = id;
		SQLiteDatabase db = DatabaseAdapter.getInstance(context).open();
		ContentValues row = new ContentValues();
		row.put("_id", id);
		List<ManyToManyField<?, ?>> links = new ArrayList<ManyToManyField<?, ?>>();
		for (Field f : fields(getClass())) {
			Object field = value(f, this);
			if (field instanceof DataField) {
				((DataField<?>) field).put(row, f.getName());
			} else if (field instanceof ManyToManyField) {
				links.add((ManyToManyField<?, ?>) field);
			}
		}
		if (db.insertWithOnConflict(table(getClass()), null, row, SQLiteDatabase.CONFLICT_REPLACE) == -1) {
			return false;
		}
		for (ManyToManyField<?, ?> link : links) {
			for (Model other : link.getAdded()) {
				ContentValues pair = new ContentValues();
				pair.put(table(link.getLeft()), id);
				pair.put(table(link.getRight()), other.id);
				db.insertWithOnConflict(link.getTable(), null, pair, SQLiteDatabase.CONFLICT_IGNORE);
			}
		}
		return true;
	}

	public int getId() {
		return id;
	}

	public static <T extends Model> QuerySet<T> objects(Context context, Class<T> model) {
		return new QuerySet<T>(context, model, null);
	}

	public static String table(Class<?> model) {
		return model.getSimpleName().toLowerCase();
	}

	static List<Field> fields(Class<?> model) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = model; c != Model.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					fields.add(f);
				}
			}
		}
		return fields;
	}

	static Object value(Field f, Object owner) {
		try {
			return f.get(owner);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	static <T extends Model> T create(Class<T> model) {
		try {
			return model.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("no empty constructor in " + model, e);
		}
	}

	static <T extends Model> T load(Class<T> model, Cursor c) {
		T object = create(model);
		((Model) object).id = c.getInt(c.getColumnIndexOrThrow("_id"));
		for (Field f : fields(model)) {
			Object field = value(f, object);
			if (field instanceof DataField) {
				((DataField<?>) field).load(c, c.getColumnIndexOrThrow(f.getName()));
			}
		}
		return object;
	}
}
