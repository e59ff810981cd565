// Stand-in for the Google Maps SDK's SupportMapFragment (a support-v4 Fragment): its view is an
// empty frame, and getMap() hands out one renderer stand-in (GoogleMap) per fragment.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /**
     * Never null; the library's getMap gives null until the map is ready.
     */
    public GoogleMap getMap() {
        return map;
    }
}
