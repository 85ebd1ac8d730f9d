/*
 * Asks the server, through the base controller's request thread, for the users near a map
 * location. It turns each returned row into an R5LBSDATA and hands the list to the observer's
 * GetUsersNearALocation on the main thread.
 */
package com.branerix.android.eam.tablet.controller;

import com.branerix.android.eam.common.model.R5LBSDATA;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.WSUtils;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/** Asks the server for users' locations, for the observer's GetUsersNearALocation. */
public class LocationServicesDataController extends DataController {

	/** The users near the location, nearest first, under "DATA". */
	public void getUsersAndLocationsNearALocation(final LatLng location) {
		// A thrown error, such as a server fault, goes to the default faultMethod, the observer's
		// Failure, with a GridData whose fieldValues are null.
		request("GetUsersNearALocation", new Callable<NotificationData>() {
			@Override
			public NotificationData call() throws Exception {
				GridData grid = WSUtils.getGridData("usersnear", "lat", String.valueOf(location.latitude),
						"lon", String.valueOf(location.longitude));
				ArrayList<R5LBSDATA> users = new ArrayList<R5LBSDATA>();
				// Rows are taken in the order the server sent them, and an empty answer gives an
				// empty list.
				for (int row = 0; row < grid.fieldValues.size(); row++) {
					R5LBSDATA user = new R5LBSDATA();
					user.LBS_USER = grid.getFieldAsString("LBS_USER", row);
					// A blank coordinate becomes null; text that is not a number throws, and the
					// whole request goes to the fault path.
					user.LBS_LATITUDE = toDouble(grid.getFieldAsString("LBS_LATITUDE", row));
					user.LBS_LONGITUDE = toDouble(grid.getFieldAsString("LBS_LONGITUDE", row));
					users.add(user);
				}
				return new NotificationData("DATA", users);
			}
		});
	}
}
