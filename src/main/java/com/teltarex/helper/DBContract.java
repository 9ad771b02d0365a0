/*
 * Names the SQLite database and the employee table's columns as string constants, so
 * table-building and query code can share one spelling; DBManager passes DB_NAME to its helper
 * when it builds the database connection.
 */
package com.teltarex.helper;

import android.graphics.Bitmap;
import android.provider.BaseColumns;

import java.util.ArrayList;

public class DBContract {

	public DBContract() {
	}
	
	public static final String DB_NAME="dbMobiRoster";
	
/**
 * Implementing BaseColumns adds the inherited _ID and _COUNT column names alongside the columns
 * declared here.
 */
public static abstract class EmployeeEntry implements BaseColumns{
		
		public static final String TABLE_NAME = "employee";
		
		public static final String COLUMN_NAME_EMPID = "empid";
		
		public static final String COLUMN_NAME_FIRST_NAME = "first_name";
		
		public static final String COLUMN_NAME_MIDDLE_NAME = "middle_name";
		
		public static final String COLUMN_NAME_LAST_NAME = "last_name";
		
		public static final String COLUMN_NAME_EMAIL = "email";
		
		public static final String COLUMN_NAME_PHONE = "phone";
		
		public static final String COLUMN_NAME_PAYRATE = "payrate";
		
		public static final String COLUMN_NAME_TFN = "tfn";
		
		public static final String COLUMN_NAME_POSITION = "position";
		
		public static final String COLUMN_NAME_IMAGE_URI = "contact_image_uri";
		
		/**
		 * DBManager writes 1 to this column when an employee's position is "5" and 0 for any other
		 * position.
		 */
		public static final String COLUMN_NAME_CLAIM_TAX = "claim_tax";
		
		private boolean isPending=false;
		
		private String activationCode=null;
		
		private String addedOn=null;
		
		private Bitmap contact_image;
		
		private String firstName;
		
		private String middleName;
		
		private String lastName;
		
		private String email;
		
		private String phone;
		
		private float payrate;

		private int position;
		
		private ArrayList<Integer> stores;
		
		private String TFN;
		
		private int claimTaxFreeThreshold;
		
	}
	
}
