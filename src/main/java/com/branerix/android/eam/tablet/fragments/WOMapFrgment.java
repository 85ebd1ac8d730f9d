/*
 * Shows work orders as pins on a Google map and lets the user open a work order, get directions or
 * look up nearby users from a pin's info window. onCreateView sets up two controllers with this
 * fragment as observer and requests the map asynchronously. onMapReady stores the map and wires
 * the info window, its buttons and the nearby-users list. Results come back through the methods
 * that take NotificationData, which read their input from its userInfo map. Each work order
 * marker's title carries address, number, description and "lat,lng" joined by TITLE_SEPARATOR, and
 * every handler reads those fields by position.
 */
package com.branerix.android.eam.tablet.fragments;

import android.content.Context;
import android.location.Address;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.model.R5LBSDATA;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.tablet.R;
import com.branerix.android.eam.tablet.Utility;
import com.branerix.android.eam.tablet.activity.EAMBaseActivity;
import com.branerix.android.eam.tablet.activity.WOMainActivity;
import com.branerix.android.eam.tablet.adapter.BreadcrumbsSubListAdapter;
import com.branerix.android.eam.tablet.controller.LocationServicesDataController;
import com.branerix.android.eam.tablet.controller.NotificationData;
import com.branerix.android.eam.tablet.controller.WOMapController;
import com.branerix.android.eam.tablet.custom.MapWrapperLayout;
import com.branerix.android.eam.tablet.custom.OnInfoWindowElemTouchListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WOMapFrgment extends EAMBaseFragment implements OnMapReadyCallback {
	private View mView;

	private GoogleMap mMap;
	private LinearLayout mllSubListBackView;
	private ListView mSubListView;
	/**
	 * Users currently bound to the nearby-users list; the item click handler indexes it by list
	 * position, so it must stay in step with the adapter.
	 */
	private ArrayList<R5LBSDATA> mUserLogData;

	private Button mIbMap, mIbWODetails, mIbWONearByUsers;
	private TextView mInfoWONum, mInfoWODesc;
	private OnInfoWindowElemTouchListener mInfoMapListener,
			mInfoWODetailsListener, mInfoWONearByUsersListener;

	private ViewGroup mInfoWindow;

	/**
	 * Work order markers in the order AddMarkers placed them, with entries for null locations left
	 * out; refreshMap uses WOIndex directly as a position in this list.
	 */
	private List<Marker> mWOMarkers;
	/**
	 * Marker whose info window refreshMap last opened, so a later refresh with no address can
	 * close it.
	 */
	private Marker mWOMarker;

	/**
	 * Set true in onViewCreated; AddMarkers clears it after its first run, so the session's
	 * current work order is re-centred only once per created view.
	 */
	private Boolean mScrnLoaded;

	/** Joins the fields of a work order marker's title: a control character that no text holds. */
	private static final String TITLE_SEPARATOR = "\u001F";

	private LocationServicesDataController mLocationServicesDataController;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.wo_map, container, false);
		// Both controllers receive this fragment as observer, which is where their results are
		// delivered.
		mDataController = new WOMapController();
		mDataController.observer = this;

		mLocationServicesDataController = new LocationServicesDataController();
		mLocationServicesDataController.observer = this;

		// mView must be assigned before setMap, because onMapReady later passes it to
		// setMapEvents.
		mView = view;
		setMap();
		setupTexts(view);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The cast requires the host activity to be WOMainActivity; the work order grid it holds
		// is what the markers are built from.
		GridData grid = ((WOMainActivity) getActivity()).getWorkOrderGrdData();
		setWOMarkers(grid);
		mScrnLoaded = true;
	}

	/**
	 * Runs when a row is chosen: it refreshes the options menu, reads EVT_CODE of the selected
	 * grid row and asks the controller to re-centre on that work order.
	 */
	@Override
	public void sendDataRVFrgmnt(String[] rvFrgmntData) {
		((WOMainActivity) getActivity()).invalidateOptionsMenu();
		GridData grid = ((WOMainActivity) getActivity())
				.getWorkOrderGrdData();
		int selectedRow = ((WOMainActivity) getActivity())
				.getWOListIndx();
		String eventNumber = grid.getFieldAsString("EVT_CODE",
				selectedRow);
		((WOMapController) mDataController).refreshMap(eventNumber);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The map fragment is removed from the same manager setMap looked it up in: the child
		// manager on Lollipop and later, otherwise the activity's manager.
		if (Utility.googlePlayServiceAvailable(getActivity())) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				MapFragment mapFragment = (MapFragment) getChildFragmentManager()
						.findFragmentById(R.id.map_wo_map);
				if (mapFragment != null)
					getChildFragmentManager().beginTransaction()
							.remove(mapFragment).commit();
			} else {
				MapFragment mapFragment = (MapFragment) getFragmentManager()
						.findFragmentById(R.id.map_wo_map);

				// commit throws IllegalStateException once the activity's state has been saved;
				// the exception is printed and the removal is skipped.
				try {
					getFragmentManager().beginTransaction()
							.remove(mapFragment).commit();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Shows the progress indicator until onMapReady hides it; getMapAsync delivers the map to this
	 * fragment's onMapReady.
	 */
	public void setMap() {

		// Getting reference to the MapFragment of the layout
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			Utility.currentActivity.showHideProgress(true);
			MapFragment mapFragment = (MapFragment) getChildFragmentManager()
					.findFragmentById(R.id.map_wo_map);
			mapFragment.getMapAsync(this);
		} else {
			Utility.currentActivity.showHideProgress(true);
			MapFragment mapFragment = (MapFragment) getFragmentManager()
					.findFragmentById(R.id.map_wo_map);
			mapFragment.getMapAsync(this);
		}
	}

	private android.app.FragmentManager getFragmentManagerForMaps() {
		return getActivity().getFragmentManager();
	}

	private void setupTexts(View view) {
		GenericUtility.setLableText(view, R.id.tvSubViewTitle,
				"Nearby Users");
	}

	public void setMapEvents(View view) {
		final MapWrapperLayout mapWrapperLayout = (MapWrapperLayout) view
				.findViewById(R.id.map_relative_layout);
		// The wrapper gets 44 dp converted to pixels, e.g. 88 px at density 2.0.
		mapWrapperLayout.init(mMap,
				getPixelsFromDp(getActivity(), 44));
		// The info window view is inflated once and reused for every marker; getInfoContents
		// refills its texts on each show.
		mInfoWindow = (ViewGroup) getActivity().getLayoutInflater().inflate(
				R.layout.info_window_layout, null);
		mInfoWONum = (TextView) mInfoWindow
				.findViewById(R.id.tvWONum_infoWindow);
		mInfoWODesc = (TextView) mInfoWindow
				.findViewById(R.id.tvWODesc_infoWindow);
		mIbMap = (Button) mInfoWindow.findViewById(R.id.btnDir_infoWindow);
		mIbMap.setText(GenericUtility.getString("Map and Directions"));
		mIbWODetails = (Button) mInfoWindow
				.findViewById(R.id.btnWODetail_infoWindow);
		mIbWODetails.setText(GenericUtility.getString("Work Order Details"));
		mIbWONearByUsers = (Button) mInfoWindow
				.findViewById(R.id.btnWONearByUsers_infoWindow);
		mIbWONearByUsers.setText(GenericUtility.getString("Nearby Users"));

		mllSubListBackView = (LinearLayout) view
				.findViewById(R.id.llSubListBackView);
		RelativeLayout rlNearByUsersBackView = (RelativeLayout) view
				.findViewById(R.id.rlNearByUsersBackView);

		// The nearby-users button and its panel are shown only when the feature is enabled for
		// version "11.0".
		if (GenericUtility.enableFeatureForVersion("11.0")){
			mIbWONearByUsers.setVisibility(View.VISIBLE);
			rlNearByUsersBackView.setVisibility(View.VISIBLE);
		} else{
			mIbWONearByUsers.setVisibility(View.GONE);
			rlNearByUsersBackView.setVisibility(View.GONE);
		}	
		
		// When the session holds unsaved changes, a confirmation dialog is shown instead of
		// acting. Otherwise title field 3, e.g. "12.5,-3.25", is split on the comma and the
		// latitude and longitude strings are passed on for directions.
		mInfoMapListener = new OnInfoWindowElemTouchListener(mIbMap) {
			@Override
			protected void onClickConfirmed(View v, Marker marker) {
				if (Utility.getSession().isRecordChanged) {
					showRecordChangeAlertDialog();
				} else {
					String[] arr = marker.getTitle().split(TITLE_SEPARATOR);
					String latlon = arr[3];
					arr = latlon.split(",");
					((WOMapController) mDataController)
							.getDirection_SelWO_wLatLon(arr[0], arr[1]);
				}
			}
		};

		mIbMap.setOnTouchListener(mInfoMapListener);

		mInfoWODetailsListener = new OnInfoWindowElemTouchListener(
				mIbWODetails) {
			@Override
			protected void onClickConfirmed(View v, Marker marker) {
				String[] arr = marker.getTitle().split(TITLE_SEPARATOR);
				// The title stores address before number; the controller's model takes them in the
				// order number, address.
				String[] woNumAndAddress = { arr[1], arr[0] };
				((WOMapController) mDataController).setModel(woNumAndAddress);
				// Marks the work order for editing, points the list at that number, switches to
				// the work order view and clears the activity's map state.
				Flags.WO_EDIT = true;
				((WOMainActivity) getActivity())
				.refreshWOlist(arr[1]);
				((WOMainActivity) getActivity()).showWorkOrder();
				((WOMainActivity) getActivity()).bmapClicked = false;
				((WOMainActivity) getActivity()).invalidateOptionsMenu();
			}
		};
		mIbWODetails.setOnTouchListener(mInfoWODetailsListener);

		mInfoWONearByUsersListener = new OnInfoWindowElemTouchListener(
				mIbWONearByUsers) {
			@Override
			protected void onClickConfirmed(View v, Marker marker) {

				if (Utility.getSession().isRecordChanged) {
					showRecordChangeAlertDialog();
				} else {
					// gets coordinates of the work order to pass on to the
					// service as a look-up location
					String[] arr = marker.getTitle().split(TITLE_SEPARATOR);
					String latlonString = arr[3];
					arr = latlonString.split(",");
					// With "12.5,-3.25" the look-up location becomes LatLng(12.5, -3.25);
					// Double.parseDouble throws NumberFormatException for text that is not a
					// number.
					LatLng latlon = new LatLng(Double.parseDouble(arr[0]),
							Double.parseDouble(arr[1]));

					// Get the users and their locations near the selected work
					// order
					mLocationServicesDataController
							.getUsersAndLocationsNearALocation(latlon);
				}
			}
		};
		mIbWONearByUsers.setOnTouchListener(mInfoWONearByUsersListener);

		mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

			@Override
			public View getInfoWindow(Marker marker) {
				return null;
			}

			@Override
			public View getInfoContents(Marker marker) {

				// Each time a window opens, all three button listeners are bound to this marker so
				// a later press acts on the pin that is shown, and the wrapper is told which
				// marker and view are displayed.
				String[] arr = marker.getTitle().split(TITLE_SEPARATOR);
				mInfoWONum.setText(arr[1]);
				mInfoWODesc.setText(arr[2]);
				mInfoMapListener.setMarker(marker);
				mInfoWODetailsListener.setMarker(marker);
				mInfoWONearByUsersListener.setMarker(marker);
				mapWrapperLayout.setMarkerWithInfoWindow(marker, mInfoWindow);
				return mInfoWindow;
			}
		});

		// The nearby-users panel stays hidden until setSubListViewAdapter has results to show.
		mllSubListBackView.setVisibility(View.GONE);
		mSubListView = (ListView) view.findViewById(R.id.subListView);
		mSubListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				R5LBSDATA lbsData = mUserLogData.get(position);
				LatLng latLng = new LatLng(lbsData.LBS_LATITUDE, lbsData.LBS_LONGITUDE);

				CameraUpdate centerOnUser = CameraUpdateFactory
						.newLatLng(latLng);
				// The camera jumps to the user's position first and then animates to zoom level
				// 15.
				CameraUpdate zoom = CameraUpdateFactory.zoomTo(15);
				mMap.moveCamera(centerOnUser);
				mMap.animateCamera(zoom);
			}
		});

		final ImageButton image = (ImageButton) view
				.findViewById(R.id.ibShowHide);
		image.setContentDescription(GenericUtility.getString("Close"));
		// Toggles the nearby-users panel; the icon shows "up" while the panel is hidden and "down"
		// while it is open.
		image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mllSubListBackView.getVisibility() == View.VISIBLE) {
					mllSubListBackView.setVisibility(View.GONE);
					image.setImageResource(R.drawable.up);
				} else {
					mllSubListBackView.setVisibility(View.VISIBLE);
					image.setImageResource(R.drawable.down);
				}
			}
		});
	}
	
	/**
	 * Hides the progress indicator and reads the user list under "DATA". A non-empty list is
	 * plotted and listed; an empty one only raises an alert.
	 */
	public void GetUsersNearALocation(NotificationData notificationData){
		Utility.currentActivity.showHideProgress(false);
		ArrayList<R5LBSDATA> userLbsData = (ArrayList<R5LBSDATA>) notificationData.userInfo.get("DATA");
		if(userLbsData.size() > 0){
			plotLocationsNearAPoint(userLbsData, null);
			setSubListViewAdapter(userLbsData,
					BreadcrumbsSubListAdapter.ListType.ListTypeUsersNearUser);
		} else{
			Utility.showAlertBox(GenericUtility
					.getString("No Users found nearby."));			
		}
	}
	
	
	/**
	 * Adds an untitled marker for each user and grows a bounds box around them, then fits the
	 * camera to that box with no padding. LatLngBounds.Builder.build throws IllegalStateException
	 * with no points, so the list must not be empty; GetUsersNearALocation checks this before
	 * calling.
	 */
	private void plotLocationsNearAPoint(ArrayList<R5LBSDATA> userLbsData, R5LBSDATA woLbsData){
		//Plot user location points
		LatLngBounds.Builder bld = new LatLngBounds.Builder();
		final BitmapDescriptor userLocationMarker = BitmapDescriptorFactory.fromResource(R.drawable.icn_location_point_user);
	
		for (int i = 0; i < userLbsData.size(); i++) {
			R5LBSDATA lbsDataObj = userLbsData.get(i);
			LatLng position = new LatLng(lbsDataObj.LBS_LATITUDE,
					lbsDataObj.LBS_LONGITUDE);
			Marker locationMarker = mMap.addMarker(new MarkerOptions()
					.position(position).title("")
					.icon(userLocationMarker));
			bld.include(locationMarker.getPosition());
		}

		CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bld.build(), 0);
		mMap.moveCamera(cu);
		mMap.animateCamera(cu);
	}
	
	private void setSubListViewAdapter(ArrayList<R5LBSDATA> data,
			BreadcrumbsSubListAdapter.ListType listType) {

		BreadcrumbsSubListAdapter breadcrumbSubListAdapter = new BreadcrumbsSubListAdapter(
				(EAMBaseActivity) getActivity(), data, listType);
		mSubListView.setAdapter(breadcrumbSubListAdapter);
		mllSubListBackView.setVisibility(View.VISIBLE);
		// The stored list is replaced together with the adapter, so click positions refer to the
		// list now shown.
		mUserLogData = data;
	}

	public void setWOMarkers(GridData grid) {
		((WOMapController) mDataController).setWOMarkers(grid);
	}

	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel: 44 dp at density 1.33 gives 58.52
	 * + 0.5 = 59.02, which becomes 59.
	 */
	public static int getPixelsFromDp(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * Reads four parallel lists under "WOLatLons", "WOAddrs", "WONums" and "WODescs", where index
	 * i describes the same work order in each. Work orders without a location get no marker, and
	 * the marker list is rebuilt from scratch on every call.
	 */
	public void AddMarkers(NotificationData notificationData) {

		mWOMarkers = new ArrayList<Marker>();

		List<Address> arrWOLatLons = (List<Address>) notificationData.userInfo
				.get("WOLatLons");
		List<String> arrWOAddrs = (List<String>) notificationData.userInfo
				.get("WOAddrs");
		List<String> arrWONums = (List<String>) notificationData.userInfo
				.get("WONums");
		List<String> arrWODescs = (List<String>) notificationData.userInfo
				.get("WODescs");

		// Counts the markers actually placed, which sizes the coordinate arrays below.
		Integer lNumWOs = 0;
		for (int i = 0; i < arrWOLatLons.size(); i++) {
			Address latLng = arrWOLatLons.get(i);
			// Not add if the LatLng is null
			if (latLng != null) {
				String woAddr = arrWOAddrs.get(i);
				String woNum = arrWONums.get(i);
				String woDesc = arrWODescs.get(i);
				LatLng location = new LatLng(latLng.getLatitude(),
						latLng.getLongitude());
				// Get icon for Work Order Marker
				final BitmapDescriptor woMarker = BitmapDescriptorFactory
						.fromResource(R.drawable.ic_address_pin);
				// Title layout is "address;number;description;lat,lng" with TITLE_SEPARATOR for ';'.
				// The info window and button handlers split it and read fields by position, so this
				// order must match them.
				String title = woAddr + TITLE_SEPARATOR + woNum + TITLE_SEPARATOR + woDesc + TITLE_SEPARATOR
						+ latLng.getLatitude() + "," + latLng.getLongitude();
				Marker marker = mMap.addMarker(new MarkerOptions()
						.position(location).title(title).icon(woMarker));
				mWOMarkers.add(marker);
				lNumWOs++;
			}
		}

		// A second pass collects the coordinates that received markers, and each axis is sorted on
		// its own. The centre is the midpoint of the smallest and largest value, e.g. latitudes
		// 10, 14 and 20 give 15. The camera jumps there at zoom 15 and then animates out to zoom 8
		// over 2000 ms.
		if (lNumWOs > 0) {
			Double[] listOfLats = new Double[lNumWOs];
			Double[] listOfLngs = new Double[lNumWOs];
			lNumWOs = 0;
			for (int i = 0; i < arrWOLatLons.size(); i++) {
				Address latLng = arrWOLatLons.get(i);
				if (latLng != null) {
					listOfLats[lNumWOs] = latLng.getLatitude();
					listOfLngs[lNumWOs++] = latLng.getLongitude();
				}
			}
			Arrays.sort(listOfLats);
			Arrays.sort(listOfLngs);
			Double centerLat = (listOfLats[0] + listOfLats[lNumWOs - 1]) / 2;
			Double centerLng = (listOfLngs[0] + listOfLngs[lNumWOs - 1]) / 2;
			LatLng cntPos = new LatLng(centerLat, centerLng);

			mMap.moveCamera(CameraUpdateFactory
					.newLatLngZoom(cntPos, 15));
			mMap.animateCamera(CameraUpdateFactory.zoomTo(8), 2000, null);
		}
		// Only on the first load after onViewCreated is the session's current work order, if it
		// has a non-blank code, re-centred through the controller.
		if (mScrnLoaded) {
			mScrnLoaded = false;
			R5EVENTS r5Events = Utility.getSession().getR5Events();
			if (r5Events != null
					&& !GenericUtility.isStringBlank(r5Events.EVT_CODE)) {
				((WOMapController) mDataController)
						.refreshMap(r5Events.EVT_CODE);
			}

		}
	}

	/**
	 * A WOIndex of -1 means the work order has no address. Otherwise the camera centres on
	 * "WOAddr" at zoom 10 and the marker at that index opens its info window and becomes
	 * mWOMarker.
	 */
	public void refreshMap(NotificationData notificationData) {
		Address latLng = (Address) notificationData.userInfo.get("WOAddr");
		Integer index = (Integer) notificationData.userInfo.get("WOIndex");
		LatLng location;
		if (index != -1) {
			location = new LatLng(latLng.getLatitude(), latLng.getLongitude());
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 10));
			mWOMarkers.get(index).showInfoWindow();
			mWOMarker = mWOMarkers.get(index);
		} else {
			// The previously opened window is closed so it does not stay on screen next to the "No
			// address available" toast.
			if (mWOMarker != null) {
				if (mWOMarker.isInfoWindowShown()) {
					mWOMarker.hideInfoWindow();
				}
			}
			String text = GenericUtility.getString("No address available");
			int duration = Toast.LENGTH_SHORT;

			Toast toast = Toast.makeText(Utility.currentActivity, text,
					duration);
			toast.show();
		}
	}

	@Override
	public void onDialogYESClick() {
		Utility.getSession().setisRecordChanged(false);
		synchronized (mInfoMapListener) {
			mInfoMapListener.notify();
		}

	}

	/**
	 * Declining leaves the unsaved changes in place and takes no other action.
	 */
	@Override
	public void onDialogNOClick() {

	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// The map is stored before setMapEvents runs, because that method wires its adapters and
		// listeners onto mMap.
		Utility.currentActivity.showHideProgress(false);
		mMap = googleMap;
		setMapEvents(mView);
	}

}
