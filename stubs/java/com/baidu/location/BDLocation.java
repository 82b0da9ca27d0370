// Stand-in for the Baidu location SDK's fix. LocationClient builds it from Java system properties
// (maiche.location.lat / .lng, optional .city, .province, .district, .street, .address, .cityCode,
// .country, .countryCode, .streetNumber). Without a usable lat/lng it reports "no fix".
package com.baidu.location;

public class BDLocation {
    /** Fix computed by the network locator; one of the types the app accepts. */
    static final int TYPE_NETWORK_LOCATION = 161;
    /** No basis for a fix (no signal, no permission); the app rejects it. */
    static final int TYPE_CRITERIA_EXCEPTION = 62;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final String coorType;
    private final Address address;

    BDLocation(int locType, double latitude, double longitude, String coorType, Address address) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.coorType = coorType;
        this.address = address;
    }

    static BDLocation fromSettings(String coorType) {
        Address addr = new Address(p("address"), p("city"), p("cityCode"), p("country"), p("countryCode"),
                p("district"), p("province"), p("street"), p("streetNumber"));
        try {
            double lat = Double.parseDouble(p("lat"));
            double lng = Double.parseDouble(p("lng"));
            return new BDLocation(TYPE_NETWORK_LOCATION, lat, lng, coorType, addr);
        } catch (RuntimeException noFix) {
            return new BDLocation(TYPE_CRITERIA_EXCEPTION, 0, 0, coorType,
                    new Address(null, null, null, null, null, null, null, null, null));
        }
    }

    private static String p(String key) {
        return System.getProperty("maiche.location." + key);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLocType() {
        return locType;
    }

    public String getCoorType() {
        return coorType;
    }

    public Address getAddress() {
        return address;
    }

    public String getAddrStr() {
        return address.address;
    }

    public String getCity() {
        return address.city;
    }

    public String getCountry() {
        return address.country;
    }

    public String getProvince() {
        return address.province;
    }

    public String getDistrict() {
        return address.district;
    }

    public String getStreet() {
        return address.street;
    }
}
