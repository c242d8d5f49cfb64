/*
 * Holds app-wide session state: current location, a location-invalid flag, the user, the last
 * category location and user, and availability flags. marshall and unmarshall keep only six fields
 * under string keys. The last device location, the bottom-navigation map and id, and the two
 * boolean flags stay in memory only. setLocation updates the location and the invalid flag
 * together under a static lock, fires a change event, and for device-sourced fixes also records
 * the last device location.
 */
package com.pelnonix.android.gas.data.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.gas.data.Location;
import com.pelnonix.android.gas.data.Session;
import com.pelnonix.android.gas.data.User;

import java.util.HashMap;

public class AppSession extends Session {

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		public Parcelable createFromParcel(Parcel in) {

			AppSession session = new AppSession();

			session.readFromParcel(in);

			return session;

		}

		public Parcelable[] newArray(int size) {

			return new AppSession[size];

		}

	};

	/**
	 * Static, so one lock covers the location of every AppSession instance. Only getLocation and
	 * setLocation take it.
	 */
	public static final Object LOCATION_MUTEX = new Object();

	private boolean enablePrivacyPolicyDialog;

	/**
	 * Each key is used both as the blob key and as the event name passed to fireSessionChange.
	 */
	public static String LOCATION = "location";

	private Location m_location;

	public static String LOCATION_INVALID = "locationInvalid";

	private boolean m_locationInvalid;

	public static String USER = "user";

	private User m_user;

	private static String LAST_CATEGORY_USER = "last_category_user";

	private User m_lastCategoryUser;

	private static String UBER_AVAILABLE = "uberAvailable";

	private boolean m_uberAvailable;

	private static String LAST_CATEGORY_LOCATION = "last_category_location";
	
	private Location m_lastCategoryLocation;
	
	/**
	 * Not written by marshall, so it is null after a session is rebuilt from bytes until
	 * setLocation or the setter sets it again.
	 */
	private android.location.Location m_lastLocation;
	
	private int m_currentBottomSelectId;

	private boolean retrieveFavoriteFirstTime;

	public byte[] marshall() {
		DataBlobStream ds = new DataBlobStream();

		ds.write(LOCATION, m_location);
		ds.write(LOCATION_INVALID, m_locationInvalid);
		ds.write(USER, m_user);
		ds.write(UBER_AVAILABLE, m_uberAvailable);
		ds.write(LAST_CATEGORY_LOCATION, m_lastCategoryLocation);
		ds.write(LAST_CATEGORY_USER, m_lastCategoryUser);

		return ds.marshall();
	}

	public void unmarshall(byte[] bytes) {
		DataBlobStream ds = new DataBlobStream(bytes);

		m_location = (Location) ds.readDataBlob(LOCATION, Location.class);
		m_locationInvalid = ds.readBoolean(LOCATION_INVALID);
		m_user = (User) ds.readDataBlob(USER, User.class);
		m_uberAvailable = ds.readBoolean(UBER_AVAILABLE);
		m_lastCategoryLocation = (Location) ds.readDataBlob(LAST_CATEGORY_LOCATION, Location.class);
		m_lastCategoryUser = (User) ds.readDataBlob(LAST_CATEGORY_USER, User.class);
	}

	public Location getLocation() {
		synchronized (LOCATION_MUTEX) {
			return m_location;
		}
	}

	public User getUser() {
		return m_user;
	}

	/**
	 * A non-null location fires LOCATION and clears the invalid flag. null sets the flag and fires
	 * LOCATION_INVALID. Listeners run while LOCATION_MUTEX is held.
	 */
	public void setLocation(Location location) {
		synchronized (LOCATION_MUTEX) {
			this.m_location = location;
			m_locationInvalid = (location == null);
			if (m_location != null) {
				fireSessionChange(LOCATION);
				// source 0: location obtained from the device
				if (m_location.source == 0)
					setLastDeviceLocation(m_location);
			} else {
				fireSessionChange(LOCATION_INVALID);
			}
		}
	}
	
	/**
	 * Copies only latitude and longitude; every other field of the platform Location keeps its
	 * default.
	 */
	private void setLastDeviceLocation(Location location) {
		this.m_lastLocation = new android.location.Location("");
		m_lastLocation.setLatitude(location.latitude);
		m_lastLocation.setLongitude(location.longitude);
	}
	
	public android.location.Location getLastDeviceLocation() {
		return m_lastLocation;
	}
	
	/**
	 * Replaces the value directly, outside LOCATION_MUTEX.
	 */
	public void setLastDeviceLocation(android.location.Location lastLocation) {
		m_lastLocation = lastLocation;
	}

	/**
	 * Returned and stored by reference, so callers that change the map change the session's copy
	 * too.
	 */
	private HashMap m_bottomBarNavigationMap = new HashMap();

	public HashMap getBottomNavigationStack() {
		return m_bottomBarNavigationMap;
	}

	public void setBottomNavigationStack(HashMap map) {
		m_bottomBarNavigationMap = map;
	}

	public int getCurrentBottomNavId() {
		return m_currentBottomSelectId;
	}

	public boolean retrieveFavoriteFirstTime(){
		return retrieveFavoriteFirstTime;
	}

	public void setRetrieveFavoriteFirstTime(boolean firstTime){
		retrieveFavoriteFirstTime = firstTime;
	}

	public boolean isEnablePrivacyPolicyDialog() {
		return this.enablePrivacyPolicyDialog;
	}

	public void setEnablePrivacyPolicyDialog(boolean enablePrivacyPolicyDialog) {
		this.enablePrivacyPolicyDialog = enablePrivacyPolicyDialog;
	}
}
