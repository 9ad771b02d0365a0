/*
 * Groups the open-slot requests of one roster and keeps a flag telling whether any of them is
 * approved. The JSON constructor and setApprovedForEmp raise the flag, and getApprovedEmp checks
 * it before searching.
 */
package com.teltarex.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class OpenSlotRequests {
	private List<OpenSlotRequest> slotRequests = null;
	private boolean isApprovedForSomeEmp = false;
	
	public OpenSlotRequests() {
		super();
		slotRequests = new ArrayList<OpenSlotRequest>();
	}

	/**
	 * Copy constructor; each request is copied. A null source gives an empty list.
	 */
	public OpenSlotRequests(OpenSlotRequests source) {
		this();
		if (source != null) {
			for (int i = 0; i < source.slotRequests.size(); i++)
				slotRequests.add(new OpenSlotRequest(source.slotRequests.get(i)));
			isApprovedForSomeEmp = source.isApprovedForSomeEmp;
		}
	}

	public OpenSlotRequests(JSONArray data){
		slotRequests = new ArrayList<OpenSlotRequest>();
		
		for(int i=0; i<data.length(); i++){
			try {
				OpenSlotRequest stub = new OpenSlotRequest(data.getJSONObject(i)); 
				slotRequests.add(stub);
				// Once a request is approved the flag stays true, because it is only written while
				// false. For example, approvals [false, true, false] write false, then true, then
				// nothing more.
				if(!this.isApprovedForSomeEmp()){
					setApprovedForSomeEmp(stub.isApproved());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * An index at or past the end gives null, but a negative index still throws from get.
	 */
	public OpenSlotRequest getSlotRequest(int pos){
		if(pos<slotRequests.size())
			return slotRequests.get(pos);
		else
			return null;
	}

	public boolean isApprovedForSomeEmp() {
		return isApprovedForSomeEmp;
	}

	public void setApprovedForSomeEmp(boolean isApprovedForSomeEmp) {
		this.isApprovedForSomeEmp = isApprovedForSomeEmp;
	}
	
	/**
	 * Returns the first approved request in list order, or null.
	 */
	public OpenSlotRequest getApprovedEmp(){
		if(isApprovedForSomeEmp()){
			for(int i=0; i<slotRequests.size(); i++){
				if(slotRequests.get(i).isApproved()){
					return slotRequests.get(i);
				}
			}
		}
		return null;
	}
	
	/**
	 * Marks every request with this empid as approved, not just the first, and leaves the others
	 * untouched. An unknown id changes nothing, including the flag.
	 */
	public void setApprovedForEmp(String empid){
		for(int i=0; i<slotRequests.size(); i++){
			if(slotRequests.get(i).getEmpid().equals(empid)){
				slotRequests.get(i).setApproved(true);
				this.setApprovedForSomeEmp(true);
			}
		}
	}
	
	public int getNumSlotRequests(){
		return slotRequests.size();
	}

	/**
	 * Does not update the approval flag, even when the added request is already approved.
	 */
	public void addOpenSlotRequest(OpenSlotRequest stub) {
		if(slotRequests == null){
			slotRequests = new ArrayList<OpenSlotRequest>();
		}
		slotRequests.add(stub);
	}
	
	public List<OpenSlotRequest> getAllRequests(){
		return this.slotRequests;
	}
}
