/*
 * Bundles the app, search-results and search sessions into one DataBlob. marshall stores each
 * session's own marshalled bytes under a fixed key, and unmarshall reads the three byte arrays
 * back by the same keys. Parcel input goes through CREATOR and readFromParcel, defined in the
 * parent class.
 */
package com.pelnonix.android.gas.data.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.gas.data.Data;

public class AllSessions extends DataBlob {
    
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		@Override
		public Parcelable createFromParcel(Parcel in) {

			AllSessions sessions = new AllSessions();

			sessions.readFromParcel(in);

			return sessions;

		}

		@Override
		public Parcelable[] newArray(int size) {

			return new AllSessions[size];

		}

	};
	
	/**
	 * Each session is created together with the container, so the three fields are set before
	 * unmarshall is called.
	 */
	public AppSession appSession = Data.appSession(true);
	public SRPSession srpSession = Data.srpSession(true);
	public SearchSession searchSession = Data.searchSession(true);
	
	public byte[] marshall() {
		DataBlobStream ds = new DataBlobStream();
		
		ds.write("appSession", appSession.marshall());
		ds.write("srpSession", srpSession.marshall());
		ds.write("searchSession", searchSession.marshall());

		return ds.marshall();
	}

	/**
	 * Loads the bytes into the session objects that already exist instead of replacing them, so
	 * references other code holds to appSession, srpSession or searchSession keep working.
	 */
	public void unmarshall(byte[] bytes) {
		DataBlobStream ds = new DataBlobStream(bytes);
		
		appSession.unmarshall(ds.readByteArray("appSession"));
		srpSession.unmarshall(ds.readByteArray("srpSession"));
		searchSession.unmarshall(ds.readByteArray("searchSession"));
	}

}
