/*
 * Creates the employee table on first open, with an autoincrement _id and one column per employee
 * field: pay rate as real, and position and the claim-tax column as integers. On any version
 * change the table is dropped and built again, so stored employee rows do not survive an upgrade.
 */
package com.teltarex.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.teltarex.helper.DBContract.EmployeeEntry;

/**
 * Opens the local database and creates the employee table that DBManager writes.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String SQL_CREATE_EMPLOYEE = "create table " + EmployeeEntry.TABLE_NAME + " ( "
			+ EmployeeEntry._ID + " integer primary key autoincrement, "
			+ EmployeeEntry.COLUMN_NAME_EMPID + " text, "
			+ EmployeeEntry.COLUMN_NAME_FIRST_NAME + " text, "
			+ EmployeeEntry.COLUMN_NAME_MIDDLE_NAME + " text, "
			+ EmployeeEntry.COLUMN_NAME_LAST_NAME + " text, "
			+ EmployeeEntry.COLUMN_NAME_EMAIL + " text, "
			+ EmployeeEntry.COLUMN_NAME_PHONE + " text, "
			+ EmployeeEntry.COLUMN_NAME_PAYRATE + " real, "
			+ EmployeeEntry.COLUMN_NAME_TFN + " text, "
			+ EmployeeEntry.COLUMN_NAME_POSITION + " integer, "
			+ EmployeeEntry.COLUMN_NAME_IMAGE_URI + " text, "
			+ EmployeeEntry.COLUMN_NAME_CLAIM_TAX + " integer )";

	public DBHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_EMPLOYEE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping first keeps onCreate's plain create statement from failing on an existing
		// table, and "if exists" covers a database that lacks it.
		db.execSQL("drop table if exists " + EmployeeEntry.TABLE_NAME);
		onCreate(db);
	}
}
