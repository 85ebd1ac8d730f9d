package com.branerix.android.eam.tablet.controller;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.WSUtils;
import com.branerix.android.eam.tablet.Utility;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the controllers. Server requests run off the main thread; each answer reaches the
 * observer's method of the given name later, on the main thread.
 */
public class DataController {
	private static final String TAG = DataController.class.getName();
	private static final ExecutorService REQUESTS = Executors.newSingleThreadExecutor();
	private static final Handler MAIN_THREAD = new Handler(Looper.getMainLooper());
	public Object observer;

	/**
	 * Runs the request with the progress shown. A fault goes to the observer's faultMethod() with
	 * its text under "fault" and a GridData whose fieldValues are null.
	 */
	protected void request(final String method, final Callable<NotificationData> call) {
		Utility.currentActivity.showHideProgress(true);
		REQUESTS.execute(new Runnable() {
			@Override
			public void run() {
				try {
					notifyObserver(method, call.call());
				} catch (Exception e) {
					Log.e(TAG, method, e);
					NotificationData fault = new NotificationData("fault", e.getMessage());
					fault.userInfo.put("GridData", new GridData());
					notifyObserver(faultMethod(), fault);
				}
			}
		});
	}

	protected String faultMethod() {
		return "Failure";
	}

	/** Hands the data to the observer's method on the main thread; without that method, its fault is alerted. */
	protected void notifyObserver(final String method, final NotificationData data) {
		MAIN_THREAD.post(new Runnable() {
			@Override
			public void run() {
				Utility.currentActivity.showHideProgress(false);
				try {
					observer.getClass().getMethod(method, NotificationData.class).invoke(observer, data);
				} catch (NoSuchMethodException e) {
					Utility.showAlertBox((String) data.userInfo.get("fault"));
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e.getCause());
				}
			}
		});
	}

	/**
	 * Loads the page of the service's rows at Variables.REC_POS_WO_EQUIP under "GridData", and
	 * moves that position past it.
	 */
	protected void loadPage(String method, final String service, final String searchText,
			final String filterName, final String filter) {
		final String position = String.valueOf(Variables.REC_POS_WO_EQUIP);
		request(method, new Callable<NotificationData>() {
			@Override
			public NotificationData call() throws Exception {
				GridData page = WSUtils.getGridData(service, "pos", position, "search", searchText,
						filterName, filter);
				Variables.REC_POS_WO_EQUIP += page.fieldValues.size();
				return new NotificationData("GridData", page);
			}
		});
	}

	/** A number from a row's text; null when blank. */
	protected static Double toDouble(String text) {
		return GenericUtility.isStringBlank(text) ? null : Double.valueOf(text);
	}
}
