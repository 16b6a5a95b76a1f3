// Stand-in for the Baidu search SDK's GeoCodeResult (forward geocoding is never requested by the app).
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
