// Stand-in for the Google Maps SDK's CameraUpdate: the target (null for a zoom-only update) and
// zoom of one camera move.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * The library's CameraUpdate is opaque; these public fields exist only here.
 */
public final class CameraUpdate {
    public final LatLng target;
    public final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
