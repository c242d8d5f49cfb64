/*
 * Holds an access token string and its expiry time, and carries them between stored app settings,
 * a keyed DataBlobStream blob and a Parcel. loadFromAppSettings reads the stored pair, marshall
 * and unmarshall use the keys "accessToken" and "tokenExpires", and CREATOR rebuilds instances
 * from a Parcel.
 */
package com.pelnonix.android.gas.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;

import java.util.Date;

public class AccessToken extends DataBlob {
	public String token;
	public Date tokenExpires;
	
	public AccessToken() {
		token       = null;
		tokenExpires = new Date();
	}
	
	public AccessToken(String token, Date tokenExpires) {
		this.token = token;
		this.tokenExpires = tokenExpires;
	}
	
	/**
	 * Returns null unless a token is stored and its expiry is strictly after now. With the stored
	 * expiration still at 0 the date is the epoch, which is never after now, so no token is
	 * returned.
	 */
	public static AccessToken loadFromAppSettings() {
		String token = Data.appSettings().accessToken().get();
		Date   expires = new Date(Data.appSettings().accessTokenExpiration().get().longValue());
		
		if (token == null || !expires.after(new Date()))
			return null;
		
		return new AccessToken(token, expires);
	}
	
	@Override
	public byte[] marshall() {
		DataBlobStream dbs = new DataBlobStream();
        dbs.write("accessToken", token);
        // Stored as epoch milliseconds so unmarshall can rebuild the Date with new Date(long).
        dbs.write("tokenExpires", tokenExpires.getTime());
		return dbs.marshall();
	}
	
	@Override
	public void unmarshall(byte[] blob) {
		DataBlobStream dbs = new DataBlobStream(blob);
		token       = dbs.readString("accessToken");
		tokenExpires = new Date(dbs.readLong("tokenExpires"));
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public AccessToken createFromParcel(Parcel in) {
			AccessToken request = new AccessToken();
			request.readFromParcel(in);
			return request;
		}
		
		public AccessToken[] newArray(int size) {
			return new AccessToken[size];
		}
	};
	
}
