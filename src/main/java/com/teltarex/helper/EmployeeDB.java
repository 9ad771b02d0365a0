/*
 * Holds a DBManager built from the given context, visible within this package.
 */
package com.teltarex.helper;

import android.content.Context;

public class EmployeeDB {

	public EmployeeDB(Context context) {
		emp_db=new DBManager(context);
	}

	DBManager emp_db;
	
}
