/*
 * Maps a clicked search view id and its event data to an ADMS Bundle of prop and eVar strings,
 * returning null for any id it does not handle. logYPCSTClick returns null for every input. Each
 * handled case writes one code into both prop6 and eVar6 and "search_interface" into prop8 and
 * eVar8, plus fields specific to that case.
 */
package com.pelnonix.android.gas.log;

import android.os.Bundle;

import com.pelnonix.android.gas.R;

abstract class SearchLogging
{
    /**
     * Cases that read data need it to be non-null; the previous-term case never touches it. A
     * missing "position" reads as 0, giving prop59 "0", while position 3 gives "3".
     */
    public static Bundle logADMSClick(int id,Bundle data)
    {
        Bundle adms = null;
        switch (id)
        {
            // The search term is copied into both prop1 and eVar1, and prop57 and prop58 tag the
            // row kind. A null searchterm is stored as null.
            case R.id.autosuggest_common_term:
                adms = new Bundle();
                int position = data.getInt("position");
                String searchterm = data.getString("searchterm");
                adms.putString("prop1",searchterm);
                adms.putString("eVar1",searchterm);
                adms.putString("prop6","1789");
                adms.putString("eVar6","1789");
                adms.putString("prop8","search_interface");
                adms.putString("eVar8","search_interface");
                adms.putString("prop57","autosuggested_term");
                adms.putString("prop58","common_term");
                adms.putString("prop59",String.valueOf(position));
                break;
            case R.id.autosuggest_current_location:
                adms = new Bundle();
                position = data.getInt("position");
                adms.putString("prop6","1788");
                adms.putString("eVar6","1788");
                adms.putString("prop8","search_interface");
                adms.putString("eVar8","search_interface");
                adms.putString("prop59",String.valueOf(position));
                break;
            // Same fields as the current-location case; only the prop6 and eVar6 code differs.
            case R.id.autosuggest_entered_location:
                adms = new Bundle();
                position = data.getInt("position");
                adms.putString("prop6","1787");
                adms.putString("eVar6","1787");
                adms.putString("prop8","search_interface");
                adms.putString("eVar8","search_interface");
                adms.putString("prop59",String.valueOf(position));
                break;
            // The only handled case that builds its Bundle without reading data.
            case R.id.autosuggest_previous_term:
                adms = new Bundle();
                adms.putString("prop6","1789");
                adms.putString("eVar6","1789");
                adms.putString("prop8","search_interface");
                adms.putString("eVar8","search_interface");
                break;
            case R.id.search_quicksearch_griditem:
                String type = data.getString("type");
                adms = new Bundle();
                // Any type other than "addnew", including null, takes the else branch, which
                // copies data's "search" string into prop1.
                if ("addnew".equals(type))
                {
                    adms.putString("prop6","1697");
                    adms.putString("eVar6","1697");
                    adms.putString("prop8","search_interface");
                    adms.putString("eVar8","search_interface");
                }
                else
                {
                    adms.putString("prop6","466");
                    adms.putString("eVar6","466");
                    adms.putString("prop1",data.getString("search"));
                    adms.putString("prop8","search_interface");
                    adms.putString("eVar8","search_interface");
                }
                break;
        }
        return adms;
    }

    public static Bundle logYPCSTClick(int id,Bundle data)
    {
        return null;
    }
}
