package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's fix (com.baidu.location.BDLocation). LocationClient fills
 * it from system properties read when the fix is made; an empty city or province gives null, as a
 * fix without an address does:
 * <ul>
 * <li>tcpay.location.city (default 北京市), tcpay.location.citycode (default 131)</li>
 * <li>tcpay.location.province (default 北京市)</li>
 * <li>tcpay.location.lat (default 39.915), tcpay.location.lng (default 116.404), bd09ll</li>
 * </ul>
 */
public class BDLocation {
	private final String city = prop("tcpay.location.city", "北京市");
	private final String cityCode = prop("tcpay.location.citycode", "131");
	private final String province = prop("tcpay.location.province", "北京市");
	private final double latitude = Double.parseDouble(System.getProperty("tcpay.location.lat", "39.915"));
	private final double longitude = Double.parseDouble(System.getProperty("tcpay.location.lng", "116.404"));

	private static String prop(String name, String def) {
		String v = System.getProperty(name, def);
		return v.isEmpty() ? null : v;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getProvince() {
		return province;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
