/*
 * Reverse-geocodes the coordinates given through setLatitude and setLongitude into one Location.
 * It asks the platform Geocoder for a single address and converts it through GoogleUtil. Every
 * empty result, I/O error or rejected coordinate is reported as NoLocationException rather than as
 * a null return.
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

public class GoogleReverseGeoTask extends Task {
    private double m_latitude;
    private double m_longitude;
    private Context m_context;

    public GoogleReverseGeoTask(Context context) {
        m_context = context;
    }

    @Override
    public Location execute() throws NoLocationException {
        try {
            Geocoder geoCoder = new Geocoder(m_context);
            // Unset coordinates default to 0.0. Geocoder throws IllegalArgumentException for a
            // latitude outside -90..90 or a longitude outside -180..180.
            List<Address> addresses = geoCoder.getFromLocation(m_latitude, m_longitude, 1);
            // A null or empty geocoder result is passed as null.
            Location[] locations = GoogleUtil.parseGoogleAddress(addresses == null || addresses.isEmpty() ? null : addresses.get(0));

            if (locations == null || locations.length == 0)
                throw new NoLocationException();

            // Only the first parsed Location is returned, even if GoogleUtil produced several.
            return locations[0];
        } catch (IOException e) {
            throw new NoLocationException();
        } catch (IllegalArgumentException e) {
            throw new NoLocationException();
        }
    }

    public void setLatitude(double latitude) {
        m_latitude = latitude;
    }

    public void setLongitude(double longitude) {
        m_longitude = longitude;
    }
}
