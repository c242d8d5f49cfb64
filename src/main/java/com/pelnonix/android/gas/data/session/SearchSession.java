/*
 * Keeps an array of shortcut strings for the search session. marshall writes it under the key
 * "shortcuts" in a DataBlobStream, and unmarshall reads it back under the same key.
 */
package com.pelnonix.android.gas.data.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.gas.data.Session;

public class SearchSession extends Session {

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public Parcelable createFromParcel(Parcel in) {

            SearchSession session = new SearchSession();

            session.readFromParcel(in);

            return session;

        }

        @Override
        public Parcelable[] newArray(int size) {

            return new SearchSession[size];

        }

    };

    /**
     * Only unmarshall assigns this in the class, so it stays null until a blob has been read.
     */
    private String[] m_shortcuts;

    public byte[] marshall() {
        DataBlobStream ds = new DataBlobStream();

        ds.write("shortcuts", m_shortcuts);

        return ds.marshall();
    }

    public void unmarshall(byte[] bytes) {
        DataBlobStream ds = new DataBlobStream(bytes);

        m_shortcuts = ds.readStringArray("shortcuts");
    }

}
