/*
 * Holds one wall post or comment as four strings plus a list of replies, which are themselves
 * DataWall objects and can nest. addComment appends to the end of that list, so reply order
 * follows the order of calls.
 */
package com.teltarex.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A wall post or a comment on one. Comments are kept oldest first.
 */
public class DataWall {

	private String id;
	private String message;
	private String time;
	private String empid;
	private List<DataWall> comments;

	public DataWall(String id, String message, String time, String empid) {
		// Starts from an empty ArrayList so addComment works on a post built without replies.
		this(id, message, time, empid, new ArrayList<DataWall>());
	}

	public DataWall(String id, String message, String time, String empid, List<DataWall> comments) {
		this.id = id;
		this.message = message;
		this.time = time;
		this.empid = empid;
		// The given list is stored as passed, so later addComment calls add to the caller's list
		// object.
		this.comments = comments;
	}

	public String getId() {
		return id;
	}

	public String getMessage() {
		return message;
	}

	public String getTime() {
		return time;
	}

	public String getEmpid() {
		return empid;
	}

	public List<DataWall> getComments() {
		return comments;
	}

	public void addComment(DataWall comment) {
		comments.add(comment);
	}
}
