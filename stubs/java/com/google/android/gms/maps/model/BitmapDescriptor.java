// Stand-in for the Google Maps SDK's BitmapDescriptor: names the drawable resource of an icon.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
