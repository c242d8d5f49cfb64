/*
 * Represents one selectable filter option: a display label, a key/value pair, the label of its
 * owning group and a selected flag. BusinessSyndicationExtra fills label, key, value and group
 * from search metadata. marshall and unmarshall persist all five fields under matching keys, and
 * CREATOR rebuilds an instance through the inherited readFromParcel.
 */
package com.pelnonix.android.gas.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;

import java.io.Serializable;

public class FilterInfo extends DataBlob implements Serializable {

	public String label;
	public String key;
	public String value;
	public String group;
	/**
	 * Not set by BusinessSyndicationExtra.parse, so it stays false until other code changes it.
	 */
	public boolean selected;

	/* (non-Javadoc)
     * @see com.pelnonix.android.data.DataBlob#marshall()
     */
    @Override
    public byte[] marshall() {
        DataBlobStream s = new DataBlobStream();
        s.write("label", label);
        s.write("key", key);
        s.write("value", value);
        s.write("group", group);
        s.write("selected", selected);
        return s.marshall();
    }

    /* (non-Javadoc)
     * @see com.pelnonix.android.data.DataBlob#unmarshall(byte[])
     */
    @Override
    public void unmarshall(byte[] data) {
        DataBlobStream s = new DataBlobStream(data);
        label = s.readString("label");
        key = s.readString("key");
        value = s.readString("value");
        group = s.readString("group");
        selected = s.readBoolean("selected");
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public FilterInfo createFromParcel(Parcel in) {
            FilterInfo dr = new FilterInfo();
            dr.readFromParcel(in);
            return dr;
        }

        public FilterInfo[] newArray(int size) {
            return new FilterInfo[size];
        }
    };

}
