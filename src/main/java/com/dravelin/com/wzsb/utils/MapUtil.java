/*
 * Opens an installed navigation app with driving directions to a destination given as latitude and
 * longitude strings plus a display name. The static entry point parses the strings, probes the
 * package manager for Baidu, then Amap, then Tencent maps, and hands off to the first one found
 * through a custom-scheme view Intent. Coordinates are passed to Baidu as given but converted from
 * BD-09 to GCJ-02 for the other two. When none of the three is installed, it shows a toast
 * instead.
 */
package com.dravelin.com.wzsb.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.Toast;

public class MapUtil {

    //    跳转高德，百度，腾讯外部地图
    @SuppressWarnings("all")
    public static void goToMap(Activity mContext, String latitude, String longitude, String name) {

        // Double.parseDouble throws on null or non-numeric text, so invalid input fails here
        // before any app lookup.
        double lat = Double.parseDouble(latitude);
        double lon = Double.parseDouble(longitude);
        // An instance is needed because LatLng is a non-static inner class, which the conversion
        // helpers can only create through an enclosing MapUtil.
        MapUtil mapUtil = new MapUtil();
        if (mapUtil.checkMapAppsIsExist(mContext, "com.baidu.BaiduMap")) {
            mapUtil.goToBaiduMap(mContext, lat, lon, name);
        } else if (mapUtil.checkMapAppsIsExist(mContext, "com.autonavi.minimap")) {
            mapUtil.goToGaodeMap(mContext, lat, lon, name);
        } else if (mapUtil.checkMapAppsIsExist(mContext, "com.tencent.map")) {
            mapUtil.goToTencentMap(mContext, lat, lon, name);
        } else {
            Toast.makeText(mContext, "请安装地图软件（百度或高德或腾讯）！", Toast.LENGTH_LONG).show();
        }
    }

    private void goToBaiduMap(Activity mContext, double lat, double lon, String name) {
        // Uri.encode escapes the name so characters such as "|" or "&" cannot split the query
        // parameters. The caller's package name is sent as src.
        String uri = "baidumap://map/direction?destination=latlng:"+lat+","+lon+"|name:"+Uri.encode(name)+"&mode=driving&src="+mContext.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(uri));
        mContext.startActivity(intent);
    }

    private void goToGaodeMap(Activity mContext, double lat, double lon, String name) {
        // Conversion happens inside each non-Baidu branch, so goToMap's input is treated as BD-09
        // throughout.
        LatLng gcj = BD2GCJ(new LatLng(lat,lon));
        lat = gcj.latitude;
        lon = gcj.longitude;
        String uri = "amapuri://route/plan/?&dlat="+lat+"&dlon="+lon+"&dname="+Uri.encode(name)+"&dev=0&t=0";
        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(uri));
        mContext.startActivity(intent);
    }

    private void goToTencentMap(Activity mContext, double lat, double lon, String name) {
        LatLng gcj = BD2GCJ(new LatLng(lat,lon));
        lat = gcj.latitude;
        lon = gcj.longitude;
//		单击可以直接跳转到腾讯地图Android客户端页面
        String uri = "qqmap://map/routeplan?type=drive&tocoord="+lat+","+lon+"&to="+Uri.encode(name);
        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(uri));
        mContext.startActivity(intent);
    }

    public boolean checkMapAppsIsExist(Activity mContext, String packagename) {
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws when the package is absent. The catch leaves packageInfo null,
            // so a missing app yields false rather than an exception.
            packageInfo = mContext.getPackageManager().getPackageInfo(packagename, 0);
        } catch (Exception e) {
            e.printStackTrace();

        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 百度转高德
     */
    private LatLng BD2GCJ(LatLng sourceLatLng){
        // 将 BD-09 坐标转换成GCJ-02 坐标
        double x = sourceLatLng.longitude - 0.0065, y = sourceLatLng.latitude - 0.006;
        // Removes the fixed offset, then shrinks the radius and rotates the angle slightly in
        // polar form before converting back to Cartesian coordinates.
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI);
        double tempLon = z * Math.cos(theta);
        double tempLat = z * Math.sin(theta);
        return new LatLng(tempLat, tempLon);
    }

    /**
     * 高德转百度
     */
    private LatLng GCJ2BD(LatLng sourceLatLng){
        // 高德坐标转百度坐标
        double x = sourceLatLng.longitude, y = sourceLatLng.latitude;
        // Mirrors BD2GCJ: it adjusts the radius and angle in the opposite direction and adds the
        // fixed offset afterwards.
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * Math.PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * Math.PI);
        double lon = z * Math.cos(theta) + 0.0065;
        double lat = z * Math.sin(theta) + 0.006;
        return new LatLng(lat, lon);
    }

    public class LatLng {
        double latitude;
        double longitude;
        LatLng(double latitude, double longitude){
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

}
