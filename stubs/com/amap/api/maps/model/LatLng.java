// Stand-in for the map SDK's coordinate, which cannot be had here: a plain type the app's code names, no members.
package com.amap.api.maps.model;

/**
 * No coordinates in this stub, unlike the map SDK's LatLng, which holds a latitude and a
 * longitude.
 */
public class LatLng {
}
