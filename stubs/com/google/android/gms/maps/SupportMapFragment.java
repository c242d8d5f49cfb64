// Stand-in for Google Maps' com.google.android.gms.maps.SupportMapFragment: a fragment with a plain
// (undrawn) view whose map is a GoogleMap that keeps camera, markers, style and listeners.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /** As with the real map, the callback runs later on the main thread. */
    public void getMapAsync(OnMapReadyCallback callback) {
        // No thread check; the real one throws off the main thread.
        if (map == null) {
            map = new GoogleMap(this);
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
