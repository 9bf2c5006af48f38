/*
 * Checks whether a point lies within a radius of an origin, using the haversine great-circle
 * distance on a 6371 km Earth. It returns the distance in metres, or -1 when the point is farther
 * than the radius.
 */
package com.ms.khpmc;

import com.google.android.gms.maps.model.LatLng;

import java.math.BigDecimal;

public class SearchMapService {
/**
 * 
 * @param Points
 *            目前偵測的點
 * @param lat
 *            地圖原點的x
 * @param lag
 *            地圖原點的y
 * @param radius
 *            搜尋範圍
 * @return 離原點多遠(公尺); 超過搜尋範圍則回傳 -1
 */

	public static double check(LatLng Points, Double lat, Double lag,
			Integer radius) {
		
		// Mean Earth radius in kilometres; d multiplies by 1000 to get metres.
		double R = 6371;// km
		double disLat = Points.latitude - lat;
		double disLon = Points.longitude - lag;
		BigDecimal Bg = new BigDecimal(String.valueOf(disLat));
		BigDecimal result = null;
		BigDecimal angle = new BigDecimal(String.valueOf(Math.PI));
		BigDecimal angle1 = new BigDecimal(String.valueOf(180));
		result = Bg.multiply(angle);
		// Degrees to radians, kept to 10 decimal places, rounded half-even.
		result = result.divide(angle1,10,BigDecimal.ROUND_HALF_EVEN);
		disLat = Double.valueOf(result.toString());
		Bg = new BigDecimal(String.valueOf(disLon));
		result = Bg.multiply(angle);
		result = result.divide(angle1,10,BigDecimal.ROUND_HALF_EVEN);
		disLon = Double.valueOf(result.toString());

		// Haversine term from the radian differences and the cosines of both latitudes. For
		// example, 0.01° apart in latitude on one meridian gives disLat 0.0001745329, so c is
		// about the same and d is about 1111.9 m, which a radius of 1000 turns into -1.
		double a = Math.sin(disLat / 2) * Math.sin(disLat / 2)
				+ Math.cos(Points.latitude * Math.PI / 180) * Math.cos(lat * Math.PI / 180)
				* Math.sin(disLon / 2) * Math.sin(disLon / 2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		double d = R * c * 1000;
		System.out.println(d);
		// A distance exactly equal to the radius is kept. A null radius becomes "null" here and
		// Double.valueOf throws NumberFormatException.
		if (d > Double.valueOf(String.valueOf(radius))) {
			d = -1;
		}
		return d;
	}
}
