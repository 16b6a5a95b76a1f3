// Stand-in for the Baidu search SDK's PoiDetailResult (detail searches are never requested by the app).
package com.baidu.mapapi.search.poi;

public class PoiDetailResult {
}
