/*
 * Holds a person's public profile (names, contact and address fields, counts of reviews, images
 * and helpful votes, and verification flags) and stores it as a DataBlob. marshall writes each
 * field under a key equal to its name and unmarshall reads the same keys back. CREATOR rebuilds
 * one from a Parcel through readFromParcel on an empty instance.
 */
package com.pelnonix.android.gas.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.util.DataUtil;

import java.util.Date;

public class UserProfile
    extends DataBlob
{
    public UserProfile()
    {
    }

    /**
     * Parcel factory that starts from the empty constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        public UserProfile createFromParcel(Parcel parcel)
        {
            UserProfile userprofile = new UserProfile();
            userprofile.readFromParcel(parcel);
            return userprofile;
        }

        public UserProfile[] newArray(int size)
        {
            return new UserProfile[size];
        }
    };
    public String avatarUrl;
    public String city;
    public Date createdAt;
    public boolean currentUser;
    public String displayName;
    public String email;
    public String firstName;
    /**
     * The counts are plain ints copied through the blob; nothing here checks them for negative
     * values.
     */
    public int imagesCount;
    public String lastName;
    public String location;
    public String phoneNumber;
    public int reviewsCount;
    public String state;
    public String streetAddress;
    public int totalHelpfulVotes;
    public String userId;
    public boolean verified;
    public String zip;


    /**
     * To add a field, add a write here and a matching read in unmarshall under the same key;
     * without the read, the field is lost in a round trip.
     */
    public byte[] marshall()
    {
        DataBlobStream datablobstream = new DataBlobStream();
        // createdAt is a Date and goes through the DataUtil.writeDate and readDate helpers rather
        // than a stream write call, so the same helper pair must be used on both sides.
        DataUtil.writeDate(datablobstream, "createdAt", createdAt);
        datablobstream.write("userId", userId);
        datablobstream.write("firstName", firstName);
        datablobstream.write("lastName", lastName);
        datablobstream.write("displayName", displayName);
        datablobstream.write("location", location);
        datablobstream.write("streetAddress", streetAddress);
        datablobstream.write("city", city);
        datablobstream.write("state", state);
        datablobstream.write("email", email);
        datablobstream.write("phoneNumber", phoneNumber);
        datablobstream.write("zip", zip);
        datablobstream.write("avatarUrl", avatarUrl);
        datablobstream.write("verified", verified);
        datablobstream.write("currentUser", currentUser);
        datablobstream.write("totalHelpfulVotes", totalHelpfulVotes);
        datablobstream.write("reviewsCount", reviewsCount);
        datablobstream.write("imagesCount", imagesCount);
        return datablobstream.marshall();
    }

    public void unmarshall(byte data[])
    {
        DataBlobStream datablobstream = new DataBlobStream(data);
        // Each read type must match its write: strings for the text fields, booleans for verified
        // and currentUser, and ints for the three counts.
        createdAt = DataUtil.readDate(datablobstream, "createdAt");
        userId = datablobstream.readString("userId");
        firstName = datablobstream.readString("firstName");
        lastName = datablobstream.readString("lastName");
        displayName = datablobstream.readString("displayName");
        location = datablobstream.readString("location");
        streetAddress = datablobstream.readString("streetAddress");
        city = datablobstream.readString("city");
        state = datablobstream.readString("state");
        email = datablobstream.readString("email");
        phoneNumber = datablobstream.readString("phoneNumber");
        zip = datablobstream.readString("zip");
        avatarUrl = datablobstream.readString("avatarUrl");
        verified = datablobstream.readBoolean("verified");
        currentUser = datablobstream.readBoolean("currentUser");
        totalHelpfulVotes = datablobstream.readInt("totalHelpfulVotes");
        reviewsCount = datablobstream.readInt("reviewsCount");
        imagesCount = datablobstream.readInt("imagesCount");
    }
}
