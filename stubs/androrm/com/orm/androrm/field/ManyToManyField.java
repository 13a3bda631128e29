// Part of the replacement of the androrm ORM: a many-to-many link between two models, kept in one
// table whatever side it is seen from, so ManyToManyField<A, B> and ManyToManyField<B, A> share it.
package com.orm.androrm.field;

import android.content.Context;

import com.orm.androrm.Model;
import com.orm.androrm.QuerySet;

import java.util.ArrayList;
import java.util.List;

public class ManyToManyField<L extends Model, R extends Model> {
	private final Class<L> left;
	private final Class<R> right;
	private final List<R> added = new ArrayList<R>();

	public ManyToManyField(Class<L> left, Class<R> right) {
		this.left = left;
		this.right = right;
	}

	/** The link is stored when the object that holds this field is saved. */
	public void add(R item) {
		added.add(item);
	}

	public QuerySet<R> get(Context context, L owner) {
		return new QuerySet<R>(context, right, "_id IN (SELECT " + Model.table(right) + " FROM " + getTable() + " WHERE "
				+ Model.table(left) + " = ?)", String.valueOf(owner.getId()));
	}

	public List<R> getAdded() {
		return added;
	}

	public Class<L> getLeft() {
		return left;
	}

	public Class<R> getRight() {
		return right;
	}

	public String getTable() {
		String a = Model.table(left), b = Model.table(right);
		return a.compareTo(b) < 0 ? a + "_" + b : b + "_" + a;
	}
}
