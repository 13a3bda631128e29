/*
 * A GridView that can be built from a context alone and adds nothing else.
 */
package com.bridazo.success;

import android.content.Context;
import android.widget.GridView;

public class SodGridView extends GridView {
	public SodGridView(Context context) {
		super(context);
	}
}
