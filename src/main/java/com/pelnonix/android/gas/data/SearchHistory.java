/*
 * Records one past search as a plain Serializable object; equals decides when two entries count as
 * the same search.
 */
package com.pelnonix.android.gas.data;

import java.io.Serializable;

public class SearchHistory
    implements Serializable
{

    public SearchHistory()
    {
    }

    public boolean equals(Object obj)
    {
        if(obj instanceof SearchHistory)
        {
            SearchHistory searchhistory = (SearchHistory)obj;
            // searchTerm must be set on this object. A null ypID or location here matches any
            // value on the other side, and isMenuSearch is not compared.
            if(searchTerm.equals(searchhistory.searchTerm) && (ypID == null || ypID.equals(searchhistory.ypID)))
            {
                return location != null ? location.equals(searchhistory.location) : true;
            }
        }
        return false;
    }

    public Location location;
    public boolean isMenuSearch;
    public String searchTerm;
    public String ypID;
}
