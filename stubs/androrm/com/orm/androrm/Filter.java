// Replacement of the androrm ORM's Filter, written from this app's calls: conditions that a QuerySet
// joins with AND, each value bound as a parameter.
package com.orm.androrm;

import java.util.ArrayList;
import java.util.List;

public class Filter {
	final List<String> clauses = new ArrayList<String>();
	final List<String> args = new ArrayList<String>();

	public void is(String field, Object value) {
		clauses.add("\"" + field + "\" = ?");
		args.add(String.valueOf(value));
	}

	public void in(String field, List<Integer> values) {
		StringBuilder marks = new StringBuilder();
		for (Integer value : values) {
			marks.append(marks.length() == 0 ? "?" : ", ?");
			args.add(String.valueOf(value));
		}
		clauses.add("\"" + field + "\" IN (" + marks + ")");
	}
}
