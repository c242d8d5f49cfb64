/*
 * Reads optional JSON values and returns null instead of the org.json defaults when a key is
 * missing or holds no usable value.
 */
package com.pelnonix.android.util;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class JSONUtil
{
    public static String optString(final JSONObject json, final String valueKey)
    {
        // isNull is true both for an absent key and for an explicit JSON null, so neither case
        // becomes a string.
        if (json.isNull(valueKey))
        {
            return null;
        }
        return json.optString(valueKey, null);
    }

    public static String[] optStringArray(final JSONObject json, final String arrayKey)
    {
        final JSONArray jsonArray = json.optJSONArray(arrayKey);
        if (jsonArray == null)
        {
            return null;
        }

        final String[] result = new String[jsonArray.length()];
        for (int i = 0, length = jsonArray.length(); i < length; i++)
        {
            result[i] = jsonArray.optString(i);
        }

        return result;
    }
}
