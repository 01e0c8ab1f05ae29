package com.baidu.mapapi.search.geocode;

/** Stand-in for the Baidu search SDK's geocode result (not asked for by the app). */
public class GeoCodeResult {
}
