/*
 * Single callback delivering an error code, longitude, latitude and a city name.
 */
package com.lanbelix.qinmi.presenters.viewinface;

public interface LocationView extends MvpView {
    void onLocationChanged(int errCode, double longitude, double latitude, String city);
}
