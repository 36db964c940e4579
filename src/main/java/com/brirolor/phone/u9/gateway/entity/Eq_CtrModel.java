/*
 * Builds a device control payload from a ksoap2 SoapObject: a device id plus three nested lists of
 * scenes, rooms and sub-devices, each read from its own named child object. The three loops follow
 * one pattern. Each casts its child to SoapObject, walks the child's properties by index and hands
 * each one to the matching item constructor.
 */
package com.brirolor.phone.u9.gateway.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class Eq_CtrModel implements Serializable{
	private static final long serialVersionUID = 5847815442739234220L;

	public Eq_CtrModel(){
		super();
	}
	
	public Eq_CtrModel(SoapObject soapObj) throws Exception {
		if (soapObj == null) {
			throw new RuntimeException("SoapObj is null");
		}
		this.devID = validateValue(soapObj.getPropertyAsString("DevID"));
		// A child that is not a SoapObject makes this cast throw ClassCastException and stops
		// construction.
		SoapObject sobj = (SoapObject) soapObj.getProperty("CurListScene");
		int count = sobj.getPropertyCount();
		// With zero items the list is left null rather than empty, so readers must check for null.
		if (count > 0) {
			CurListScene = new ArrayList<Scene>();
			for (int i=0; i<count; i++) {
				SoapObject sb = (SoapObject) sobj.getProperty(i);
				// An item whose constructor throws is printed and skipped, so the list can hold
				// fewer entries than count; the two loops below behave the same way.
				try {
					CurListScene.add(new Scene(sb));
				} catch (Exception e) {					
					e.printStackTrace();
				}
			}			
		}		
		
	
           SoapObject sobj_room = (SoapObject) soapObj.getProperty("CurListRoom");
	       int count_room = sobj_room.getPropertyCount();
	       if (count_room > 0) {
	    	   CurListRoom = new ArrayList<Roomdev>();
		       for (int i=0; i<count_room; i++) {
		    	   SoapObject sb = (SoapObject) sobj_room.getProperty(i);
		    	   try {
		    		   CurListRoom.add(new Roomdev(sb));
		    	   } catch (Exception e) {					
		    		   e.printStackTrace();
		    	   }
		       }			
	       }
	       
	       
	    SoapObject sobj_equipment = (SoapObject) soapObj.getProperty("Cursondev");
	    int count_equipment = sobj_equipment.getPropertyCount();
	    if (count_equipment > 0) {
	    	Cursondev = new ArrayList<Sondev>();
		    for (int i=0; i<count_equipment; i++) {
		    	SoapObject sb = (SoapObject) sobj_equipment.getProperty(i);
			    try {
			    	Cursondev.add(new Sondev(sb));
			    } catch (Exception e) {					
					e.printStackTrace();
				}
			}			
		}		
		
	}

	/**
	 * Public fields, also exposed through accessors; each list stays null until its loop adds at
	 * least one item or a setter assigns it.
	 */
	public String devID;
	public List<Scene> CurListScene;
	public List<Roomdev> CurListRoom;
	public List<Sondev> Cursondev;
	
	public String getDevID() {
		return devID;
	}

	public void setDevID(String devID) {
		this.devID = devID;
	}

	public List<Scene> getCurListScene() {
		return CurListScene;
	}

	public void setCurListScene(List<Scene> curListScene) {
		CurListScene = curListScene;
	}

	public List<Roomdev> getCurListRoom() {
		return CurListRoom;
	}

	public void setCurListRoom(List<Roomdev> curListRoom) {
		CurListRoom = curListRoom;
	}

	public List<Sondev> getCursondev() {
		return Cursondev;
	}

	public void setCursondev(List<Sondev> cursondev) {
		Cursondev = cursondev;
	}

	/**
	 * Null, the empty string and anyType{} become null.
	 */
	private String validateValue(String str) {
		return str == null || "".equals(str) || "anyType{}".equals(str) ? null
				: str;
	}
	
}
