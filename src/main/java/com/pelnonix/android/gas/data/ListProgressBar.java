/*
 * A data object with no fields: marshall stores it as an empty byte array and unmarshall ignores
 * its input, so a copy carries only its type.
 */
package com.pelnonix.android.gas.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;

public class ListProgressBar extends DataBlob
{
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

	public ListProgressBar createFromParcel(Parcel parcel)
	{
	    ListProgressBar listProgressBar = new ListProgressBar();
	    listProgressBar.readFromParcel(parcel);
	    return listProgressBar;
	}

	public ListProgressBar[] newArray(int size)
	{
	    return new ListProgressBar[size];
	}

    };

    public ListProgressBar()
    {
    }

    /**
     * Makes clone public and returns whatever the inherited clone produces.
     */
    public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

    public byte[] marshall()
    {
	return new byte[0];
    }

    public void unmarshall(byte bytes[])
    {
    }

}
