/*
 * Holds a listing's hours as a label, a free-text description and a list of structured day
 * entries. It is parsed from JSON and carried to and from a keyed DataBlobStream. parse accepts
 * each key in lowercase or capitalized form, and parseStructuredHours turns each array entry into
 * one joined string.
 */
package com.pelnonix.android.gas.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.util.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class Hours extends DataBlob
{

	public String label;
	public String text;
	public String hours[];
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

	public Hours createFromParcel(Parcel parcel)
	{
	    Hours result = new Hours();
	    result.readFromParcel(parcel);
	    return result;
	}

	public Hours[] newArray(int size)
	{
	    return new Hours[size];
	}

    };
    public Hours()
    {
    }

    /**
     * Each entry is a two-element array joined as "first;second". For example ["Mon","9-5"]
     * becomes "Mon;9-5". A non-array entry gives an empty string.
     */
    private static String[] parseStructuredHours(JSONObject json)
    {
	// The lowercase key is tried first, and the capitalized one only when no array is found under
	// it. Null means neither key holds an array.
	JSONArray array = json.optJSONArray("hours");
	if(array == null)
	{
	    array = json.optJSONArray("Hours");
	    if(array == null)
		return null;
	}
	String values[] = new String[array.length()];
	JSONArray entry;
	for(int i = 0; i < array.length(); i++)
	{
	    entry = array.optJSONArray(i);
	    values[i] = entry == null ? "" : entry.optString(0) + ";" + entry.optString(1);
	}

	return values;
    }

    public static Hours parse(JSONObject json)
    {
	Hours result = new Hours();
	result.label = JSONUtil.optString(json, "label");
	// The capitalized key is read only when the lowercase lookup gives null. text below follows
	// the same rule.
	if(result.label == null)
	    result.label = JSONUtil.optString(json, "Label");
	result.text = JSONUtil.optString(json, "text");
	if(result.text == null)
	    result.text = JSONUtil.optString(json, "Text");
	result.hours = parseStructuredHours(json);
	return result;
    }

    /**
     * Writes label, hours and text under the keys that unmarshall reads back. hours is stored as
     * the joined strings, not as pairs.
     */
    public byte[] marshall()
    {
	DataBlobStream datablobstream = new DataBlobStream();
	datablobstream.write("label", label);
	datablobstream.write("hours", hours);
	datablobstream.write("text", text);
	return datablobstream.marshall();
    }

    public void unmarshall(byte bytes[])
    {
	DataBlobStream datablobstream = new DataBlobStream(bytes);
	label = datablobstream.readString("label");
	hours = datablobstream.readStringArray("hours");
	text = datablobstream.readString("text");
    }

}
