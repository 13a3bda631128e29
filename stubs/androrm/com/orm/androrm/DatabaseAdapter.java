// Replacement of the androrm ORM's DatabaseAdapter (the library is served by no registry), written
// from this app's calls: it keeps one database per application on Android's own SQLite.
package com.orm.androrm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.orm.androrm.field.DataField;
import com.orm.androrm.field.ManyToManyField;

import java.lang.reflect.Field;
import java.util.List;

public class DatabaseAdapter {
	private static String databaseName = "androrm.db";
	private static DatabaseAdapter instance;

	private final Context context;
	private final String name;
	private final SQLiteOpenHelper helper;

	private DatabaseAdapter(Context context) {
		this.context = context;
		this.name = databaseName;
		this.helper = new SQLiteOpenHelper(context, name, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static void setDatabaseName(String name) {
		databaseName = name;
	}

	/** One adapter per application and database name, so a new application never meets an old one's database. */
	public static synchronized DatabaseAdapter getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app || !instance.name.equals(databaseName)) {
			instance = new DatabaseAdapter(app);
		}
		return instance;
	}

	SQLiteDatabase open() {
		return helper.getWritableDatabase();
	}

	/** Makes the table of each model, with a column for each of its fields, and the tables of their links. */
	public void setModels(List<Class<? extends Model>> models) {
		SQLiteDatabase db = open();
		for (Class<? extends Model> model : models) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + Model.table(model) + " (_id INTEGER PRIMARY KEY");
			Model prototype = Model.create(model);
			for (Field f : Model.fields(model)) {
				Object field = Model.value(f, prototype);
				if (field instanceof DataField) {
					sql.append(", \"").append(f.getName()).append("\" ").append(((DataField<?>) field).sqlType());
				} else if (field instanceof ManyToManyField) {
					ManyToManyField<?, ?> link = (ManyToManyField<?, ?>) field;
					String left = Model.table(link.getLeft()), right = Model.table(link.getRight());
					db.execSQL("CREATE TABLE IF NOT EXISTS " + link.getTable() + " (" + left + " INTEGER, " + right
							+ " INTEGER, PRIMARY KEY (" + left + ", " + right + "))");
				}
			}
			db.execSQL(sql.append(")").toString());
		}
	}
}
