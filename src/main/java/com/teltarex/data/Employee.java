/*
 * Represents one staff member: identity, contact details, pay rate, position code, tax fields,
 * store ids and a rounded contact picture decoded from a string. The name getters normalise each
 * part so that getName joins them with single spaces. The picture can be re-encoded as Base64
 * JPEG. The static self holds the employee that isSelf compares against. equals checks the stores
 * in order, then identity, contact, pay, picture, position and tax fields.
 */
package com.teltarex.data;

import android.graphics.Bitmap;
import android.util.Base64;

import com.teltarex.helper.ImageHelper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class Employee {
	public static final String KEY_EMPID = "empid", KEY_FIRST_NAME = "firstName", KEY_MIDDLE_NAME="middleName", KEY_LAST_NAME = "lastName",
			KEY_EMAIL = "email", KEY_PHONE = "phone", KEY_PAYRATE = "payrate", KEY_CONTACT_IMAGE = "contact_image",
			KEY_POSITION = "position",KEY_CLAIM_TAX_FREE_THRESHOLD = "claimTaxFreeThreshold",
			KEY_PASSWORD_HASH = "password", KEY_NAME = "name", KEY_STORES = "stores",
			KEY_TFN = "tfn", KEY_ACTIVATED_ON = "activatedOn", KEY_ADDED_ON = "addedOn";
	public static final int ACTIVE_STAFF = 0;
	public static final int PENDING_STAFF = 1;
	
	/**
	 * position codes
	 */
	public static final int POS_ADMIN = 1;
	public static final int POS_STORE_MANAGER = 2;
	public static final int POS_STAFF_FULLTIME_PERMANENT = 3;
	public static final int POS_STAFF_PARTTIME_PERMANENT = 4;
	public static final int POS_STAFF_CASUAL = 5;
	
	private boolean isPending = false;
	private String addedOn = null;
	private String empid;
	private String firstName;
	private String middleName;
	private String lastName;
	private String email;
	private String phone;
	private float payrate;
	private Bitmap contact_image;
	private int position;
	private int claimTaxFreeThreshold;
	private String TFN;
	
	private String activatedOn = null;

	private ArrayList<Integer> stores;
	
	/**
	 * Indexed by position code minus one, so codes 3 to 5 all read "Staff".
	 */
	String positionDescription[] = {"Admin", "Store Manager", "Staff", "Staff", "Staff"};
	
	public static Employee self = null;
	
	/**
	 * Returns an empty string when there is no picture; otherwise it returns the picture as a JPEG
	 * at quality 100, encoded as one line of Base64.
	 */
	public String getContactImageString() {
		String result = "";
		if (contact_image == null) {
			return result;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		contact_image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] b = baos.toByteArray();

		result = Base64.encodeToString(b, Base64.NO_WRAP);
		return result;
	}

	public Employee(String id, String firstName, String middleName,
			String lastName, String email, String phone, float payrate,
			int position, String contact_image, int claimTaxFreeThreshold,
			String TFN, String addedOn, String activatedOn, ArrayList<Integer> stores) {
		this.empid = id;
		this.firstName = firstName;
		this.middleName = middleName;
		this.lastName = lastName;
		this.email = email;
		this.phone = phone;
		this.payrate = payrate;
		this.position = position;
		// Any exception while decoding or rounding is printed and leaves contact_image null, so
		// the object is still built.
		try {
			this.contact_image = ImageHelper.getRoundedCornerBitmap(
					ImageHelper.getBitmapFromString(contact_image), 3000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.claimTaxFreeThreshold = claimTaxFreeThreshold;
		this.TFN = TFN;
		this.activatedOn = activatedOn;
		this.addedOn = addedOn;
		this.stores = stores;
	}

	public Employee() {

	}

	public String getName() {
		// Each part carries its own trailing space, so the final trim removes only the last one;
		// for example "Ann", null and " Lee " give "Ann Lee".
		return (getFirstName() + getMiddleName() + getLastName()).trim();
	}

	/**
	 * Null and blank parts both become "", so a missing part adds no extra space.
	 */
	private String getNamePart(String str) {
		if (str == null) {
			return "";
		} else if (str.trim().isEmpty()) {
			return "";
		} else {
			return str.trim() + " ";
		}
	}

	public String getFirstName() {
		return getNamePart(firstName);
	}

	public String getMiddleName() {
		return getNamePart(middleName);
	}

	public String getLastName() {
		return getNamePart(lastName);
	}

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}

	public float getPayrate() {
		return payrate;
	}

	public Bitmap getContact_image() {
		return contact_image;
	}

	public String getEmpid() {
		return empid;
	}

	public int getPosition() {
		return position;
	}

	public String getPositionString() {
		String positionText = "";
		try {
			// For example, position 2 reads index 1, "Store Manager"; a code outside 1 to 5 lands
			// in the catch and returns "".
			positionText=positionDescription[position-1];
		} catch (ArrayIndexOutOfBoundsException e) {

		}
		return positionText;
	}

	public int getClaimTaxFreeThreshold() {
		return claimTaxFreeThreshold;
	}

	public String getTFN() {
		return TFN;
	}

	public ArrayList<Integer> getStores() {
		return stores;
	}

	public boolean isSelf() {
		// Employee.self must be set before this is called.
		return empid.equals(self.getEmpid());
	}

	public boolean isManager() {
		return position == POS_STORE_MANAGER;
	}

	public boolean isAdmin() {
		return position == POS_ADMIN;
	}

	public boolean isStaff() {
		return position == POS_STAFF_CASUAL || position == POS_STAFF_FULLTIME_PERMANENT
				|| position == POS_STAFF_PARTTIME_PERMANENT;
	}

	/**
	 * Joins the ids of the stores looked up through Stores, comma-separated in list order; a null
	 * list gives null and an empty list gives "".
	 */
	public String getStoreIdsString() {
		String stores = "";
		if (this.stores != null) {
			for (int i = 0; i < this.stores.size(); i++) {
				stores += Stores.getStoreById(this.stores.get(i)).id;
				if (i != this.stores.size() - 1)
					stores += ",";
			}
		} else
			return null;
		return stores;
	}
	
	@Override
	public boolean equals(Object o) {
		Employee emp = null;
		try {
			// An argument that is not an Employee ends here with false.
			emp = (Employee) o;
		} catch (ClassCastException e) {
			return false;
		}
		// Stores must match in size and element by element in order, so the same ids in another
		// order count as different.
		boolean sameStores = (stores.size() == emp.getStores().size()) ? true
				: false;
		if (sameStores)
			for (int i = 0; i < stores.size(); i++) {
				if (!stores.get(i).equals(emp.getStores().get(i)))
					return false;
			}
		else
			return false;
		if (!empid.equals(emp.getEmpid()))
			return false;
		if (!email.equals(emp.getEmail()))
			return false;
		if (!getFirstName().equals(emp.getFirstName()))
			return false;
		if (!getMiddleName().equals(emp.getMiddleName()))
			return false;
		if (!getLastName().equals(emp.getLastName()))
			return false;
		if (!phone.equals(emp.getPhone()))
			return false;
		// Pay rates are compared as exact float values.
		if (payrate != emp.getPayrate())
			return false;
		// Two missing pictures count as equal; otherwise Bitmap.equals decides.
		if (contact_image == null ? emp.getContact_image() != null : !contact_image.equals(emp.getContact_image()))
			return false;
		if (position != emp.getPosition())
			return false;
		if (claimTaxFreeThreshold != emp.getClaimTaxFreeThreshold())
			return false;
		if (!TFN.equals(emp.getTFN()))
			return false;
		return true;
	}
	
	public boolean isPending() {
		return isPending;
	}
	
	public String getAddedOn() {
		return addedOn;
	}
	
	public String getActivatedOn() {
		return activatedOn;
	}


}
