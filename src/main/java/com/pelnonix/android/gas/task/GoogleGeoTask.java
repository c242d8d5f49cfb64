/*
 * Turns the text set through setAddress into Location results with the platform Geocoder. Input
 * containing '@' is reverse-geocoded from one comma-separated latitude,longitude pair for a single
 * match. Other input is forward-geocoded for up to five matches. setAddress must be called first,
 * because a null address throws before the try's catches apply. Geocoder I/O failures and
 * malformed arguments surface as NoLocationException.
 */
package com.pelnonix.android.gas.task;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.pelnonix.android.gas.data.Location;
import com.pelnonix.android.gas.exception.NoLocationException;
import com.pelnonix.android.gas.util.GoogleUtil;
import com.pelnonix.android.task.Task;

import java.io.IOException;
import java.util.List;

public class GoogleGeoTask extends Task {
    private String m_address;
    private Context m_context;

    public GoogleGeoTask(Context context) {
        m_context = context;
    }

    @Override
    public Location[] execute() throws NoLocationException {
        try {
            Geocoder geoCoder = new Geocoder(m_context);
            List<Address> addresses;

            if (m_address.contains("@")) {
                // m_address itself is overwritten with the trimmed text, so calling execute twice
                // on one task trims two more characters.
                m_address = m_address.substring(1, m_address.length() - 1); // drop the first and last characters around the coordinates
                String[] latAndLong = m_address.split(",");

                if (latAndLong.length >= 2) {
                    // Double.valueOf throws NumberFormatException, a subclass of
                    // IllegalArgumentException, so unparseable coordinates end up as
                    // NoLocationException below.
                    Double lat = Double.valueOf(latAndLong[0]);
                    Double lon = Double.valueOf(latAndLong[1]);
                    addresses = geoCoder.getFromLocation(lat, lon, 1);
                } else {
                    // Fewer than two comma-separated parts leaves addresses null.
                    addresses = null;
                }
            } else {
                addresses = geoCoder.getFromLocationName(m_address, 5);
            }

            // Only a non-null empty list short-circuits to an empty array; a null list is handed
            // to GoogleUtil as is.
            if (addresses != null && addresses.isEmpty()) {
                return new Location[0];
            } else {
                return GoogleUtil.parseGoogleAddresses(addresses);
            }
        } catch (IOException e) {
            throw new NoLocationException();
        } catch (IllegalArgumentException e) {
            throw new NoLocationException();
        }
    }

    public void setAddress(String address) {
        m_address = address;
    }
}
