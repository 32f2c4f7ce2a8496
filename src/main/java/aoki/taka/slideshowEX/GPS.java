/*
 * Holds one latitude and longitude pair as two public float fields.
 */
package aoki.taka.slideshowEX;

public class GPS {
	public  float Latitude; // 緯度
	public  float Longitude;// 経度

	public GPS(float lat, float lng) {
		Latitude = lat;
		Longitude = lng;
	}
}
