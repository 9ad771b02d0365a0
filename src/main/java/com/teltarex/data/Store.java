/*
 * Plain public-field record of one store: numeric id, code and description.
 */
package com.teltarex.data;

public class Store {

	public int id;
	public String code;
	public String description;

	public Store(int id, String code, String description) {
		this.id = id;
		this.code = code;
		this.description = description;
	}
}
