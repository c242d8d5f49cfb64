/*
 * Holds the signed-in account (access token, profile and an optional Google user name) as a
 * DataBlob, and serves as its own SelfTask callback. Restoring it, either from app settings or
 * from a blob, queues a background SelfTask through Tasks.execBG with a numeric id and this user
 * as the callback.
 */
package com.pelnonix.android.gas.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.task.SelfTask;
import com.pelnonix.android.task.Tasks;

public class User
    extends DataBlob
    implements com.pelnonix.android.task.SelfTask.Callback
{
    public User()
    {
        accessToken = null;
        profile = null;
    }

    /**
     * Nothing is queued when no stored token exists. Otherwise a new User is handed to a SelfTask
     * with id 0, with the context and token as its parameters.
     */
    public static void loadFromAppSettings(Context context)
    {
        AccessToken token = AccessToken.loadFromAppSettings();
        if(token != null)
        {
            Tasks.execBG(new SelfTask(new User(), 0, new Object[] {
                context, token
            }));
        }
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        public User createFromParcel(Parcel parcel)
        {
            User user = new User();
            user.readFromParcel(parcel);
            return user;
        }

        public User[] newArray(int size)
        {
            return new User[size];
        }
    };
    public AccessToken accessToken;
    public String googleUserName;
    public UserProfile profile;


    public byte[] marshall()
    {
        DataBlobStream datablobstream = new DataBlobStream();
        datablobstream.write("accessToken", accessToken);
        datablobstream.write("profile", profile);
        datablobstream.write("googleUser", googleUserName);
        return datablobstream.marshall();
    }

    public void runTask(int id, Object params[])
    {
    }

    public void unmarshall(byte data[])
    {
        DataBlobStream datablobstream = new DataBlobStream(data);
        accessToken = (AccessToken)datablobstream.readDataBlob("accessToken", com.pelnonix.android.gas.data.AccessToken.class);
        profile = (UserProfile)datablobstream.readDataBlob("profile", com.pelnonix.android.gas.data.UserProfile.class);
        googleUserName = datablobstream.readString("googleUser");
        // After the fields are read, a background SelfTask is queued: id 4 when a Google user name
        // was stored, id 2 when it is null. So every call to unmarshall starts one task.
        SelfTask selftask;
        if(googleUserName != null)
        {
            selftask = new SelfTask(this, 4);
        } else
        {
            selftask = new SelfTask(this, 2);
        }
        Tasks.execBG(selftask);
    }

}
