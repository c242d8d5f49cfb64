/*
 * Has no fields: marshall returns a zero-length array and unmarshall ignores its input, so an
 * instance carries no data through marshalling.
 */
package com.pelnonix.android.gas.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;

public class BusinessLegal extends DataBlob {
  public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
  {
    public BusinessLegal createFromParcel(Parcel parcel)
    {
      BusinessLegal businessLegal = new BusinessLegal();
      businessLegal.readFromParcel(parcel);
      return businessLegal;
    }

    public BusinessLegal[] newArray(int size)
    {
      return new BusinessLegal[size];
    }
  };

  /**
   * Delegates to super.clone and makes it public.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  public byte[] marshall()
  {
      return new byte[0];
  }

  public void unmarshall(byte[] data)
  {
  }
}
