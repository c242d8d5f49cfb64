/*
 * Represents an image record that is built from a JSON object or from a keyed DataBlobStream blob,
 * and that writes itself back to that blob format. The JSON constructor parses two timestamps,
 * turns the numeric user id into text and copies the other strings and integers. marshall and
 * unmarshall carry every field, including errorType and errorMessage, which the JSON constructor
 * does not read.
 */
package com.pelnonix.android.gas.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.util.DataUtil;
import com.pelnonix.android.util.JSONUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Image extends DataBlob
{
    /**
     * The JSON constructor leaves these dates null when the key is missing or the text does not
     * match its date pattern.
     */
    public Date createdAt;
    public Date updatedAt;
    public String blobMediaType;
    public String userType;
    public String reviewId;
    public String id;
    public String userId;
    public String user;
    public String extId;
    public String imagePath;
    public String fullImagePath;
    public String caption;
    public int height;
    public int width;
    public int typeId;
    public int primary;
    public int deleted;
    public int verified;
    public int flagCount;
    public int state;
    public int errorType;
    public String errorMessage;
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        public Image createFromParcel(Parcel parcel)
        {
            Image image = new Image();
            image.readFromParcel(parcel);
            return image;
        }

        public Image[] newArray(int size)
        {
            return new Image[size];
        }

    };
    
    /**
     * Sets each field to the value Java would give it anyway. unmarshall or direct field writes
     * fill in the real values afterwards.
     */
    public Image()
    {
        this.createdAt = null;
        this.updatedAt = null;    	
    	
        this.id = null;
        this.extId = null;
        this.imagePath = null;
        this.fullImagePath = null;
        this.blobMediaType = null;
        this.caption =null;
        this.userId = null;
        this.user = null;
        this.userType = null;
        this.reviewId = null;
        this.height = 0;
        this.width = 0;
        this.typeId=0;
        this.primary = 0;
        this.verified=0;
        this.flagCount=0;
        this.deleted = 0;
        this.state = 0;
        this.errorType = 0;
        this.errorMessage = null;    	
    }

 

    public Image(JSONObject imageObject)
    {

        createdAt = null;
        updatedAt = null;
    	
        // The pattern expects a date, a time with seconds and a numeric zone offset. Locale.US
        // keeps parsing independent of the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZ", Locale.US);
        try {
           // getString throws when created_at is missing, and parse throws when the format does
           // not match. Both exceptions are swallowed, which leaves createdAt null. updatedAt is
           // handled the same way, on its own.
           this.createdAt = sdf.parse(imageObject.getString("created_at"));
        }
        catch (ParseException e){
        }catch (JSONException e){
        }
        try {
            this.updatedAt = sdf.parse(imageObject.getString("updated_at"));
         }
         catch (ParseException e){
         }catch (JSONException e){
         }        
         
        this.blobMediaType = JSONUtil.optString(imageObject, "blob_media_type");
        this.userType = JSONUtil.optString(imageObject, "user_type");
        // reviewId is taken from the rating_id key, and marshall stores it under that same key
        // instead of under its field name.
        this.reviewId = JSONUtil.optString(imageObject, "rating_id");
    	
        this.id = JSONUtil.optString(imageObject, "id");
        // user_id is read as a number, and only positive values are kept, as decimal text. For
        // example, 42 becomes "42", while 0, a missing key or a negative id leaves userId null.
        int userId = imageObject.optInt("user_id");

        if (userId > 0) {
            this.userId= Integer.toString(userId); 
        }
   
        this.user = JSONUtil.optString(imageObject, "user");   
        this.extId = JSONUtil.optString(imageObject, "ext_id");
        this.imagePath =  JSONUtil.optString(imageObject, "image_path");
        this.fullImagePath =  JSONUtil.optString(imageObject, "full_image_path");
        this.caption =  JSONUtil.optString(imageObject, "caption");

        // optInt gives 0 for any of these numeric keys that is missing.
        this.height =  imageObject.optInt("height");
        this.width =  imageObject.optInt("width");
        this.typeId =  imageObject.optInt("type_id");
        this.primary =  imageObject.optInt("primary");
        this.deleted =  imageObject.optInt("deleted");        
        this.verified =  imageObject.optInt("verified");        
        this.flagCount =  imageObject.optInt("flag_count");
        this.state =  imageObject.optInt("state");
    }

    /**
     * Dates go through DataUtil.writeDate and come back through DataUtil.readDate under the same
     * keys. Every other field is written under its own name, except reviewId, which uses
     * rating_id.
     */
    public byte[] marshall()
    {
        DataBlobStream dataBlobStream = new DataBlobStream();
        DataUtil.writeDate(dataBlobStream, "createdAt", createdAt);
        DataUtil.writeDate(dataBlobStream, "updatedAt", updatedAt);
        
        dataBlobStream.write("blobMediaType", blobMediaType);
        dataBlobStream.write("userType", userType);
        dataBlobStream.write("rating_id",reviewId);
        
        dataBlobStream.write("id", id);
        dataBlobStream.write("userId", userId);
        dataBlobStream.write("user", user);

        dataBlobStream.write("extId", extId);
        dataBlobStream.write("imagePath", imagePath);
        dataBlobStream.write("fullImagePath", fullImagePath);
        dataBlobStream.write("caption", caption);

        dataBlobStream.write("height", height);
        dataBlobStream.write("width", width);
        dataBlobStream.write("typeId",typeId);
        dataBlobStream.write("primary",primary);
        dataBlobStream.write("deleted",deleted);
        dataBlobStream.write("verified",verified);
        dataBlobStream.write("flagCount",flagCount);
        dataBlobStream.write("state", state);
        dataBlobStream.write("errorType", errorType);
        dataBlobStream.write("errorMessage", errorMessage);
        return dataBlobStream.marshall();
    }

    /**
     * Reads the same set of keys that marshall writes, so a field added to one method must also be
     * added to the other to survive a round trip.
     */
    public void unmarshall(byte bytes[])
    {
        DataBlobStream dataBlobStream = new DataBlobStream(bytes);    
        
        createdAt = DataUtil.readDate(dataBlobStream, "createdAt");
        updatedAt = DataUtil.readDate(dataBlobStream, "updatedAt");
        
        blobMediaType = dataBlobStream.readString("blobMediaType");
        userType = dataBlobStream.readString("userType");
        reviewId = dataBlobStream.readString("rating_id");
        
        id = dataBlobStream.readString("id");
        userId = dataBlobStream.readString("userId");
        user = dataBlobStream.readString("user");

        extId = dataBlobStream.readString("extId");
        imagePath = dataBlobStream.readString("imagePath");
        fullImagePath = dataBlobStream.readString("fullImagePath");
        caption = dataBlobStream.readString("caption");

        height=dataBlobStream.readInt("height");
        width=dataBlobStream.readInt("width");
        typeId=dataBlobStream.readInt("typeId");
        primary=dataBlobStream.readInt("primary");
        deleted=dataBlobStream.readInt("deleted");
        verified=dataBlobStream.readInt("verified");
        flagCount=dataBlobStream.readInt("flagCount");
        
        state=dataBlobStream.readInt("state");
        errorType = dataBlobStream.readInt("errorType");
        errorMessage = dataBlobStream.readString("errorMessage");
    }
}
