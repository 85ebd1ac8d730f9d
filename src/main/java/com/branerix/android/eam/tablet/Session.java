/*
 * Holds the work order and equipment shown in the record panes, plus the changed flag, in the one
 * instance that Utility.getSession hands to every screen. The controllers' setModel methods
 * replace the records, and the panes read them back through the getters.
 */
package com.branerix.android.eam.tablet;

import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.model.R5OBJECTS;

/** The records open in the app and whether the open one has unsaved changes. */
public class Session {
	public boolean isRecordChanged = false;
	public String activitySelected = "";
	/**
	 * Until a setter runs, the getters return empty records with null fields, not null.
	 */
	private R5EVENTS mR5Events = new R5EVENTS();
	private R5OBJECTS mR5objects = new R5OBJECTS();

	public void setisRecordChanged(boolean recordChanged) {
		isRecordChanged = recordChanged;
	}

	public R5EVENTS getR5Events() {
		return mR5Events;
	}

	public void setR5Events(R5EVENTS r5Events) {
		mR5Events = r5Events;
	}

	public R5OBJECTS getR5objects() {
		return mR5objects;
	}

	public void setR5objects(R5OBJECTS r5objects) {
		mR5objects = r5objects;
	}
}
