// Stand-in for the Baidu location SDK's address of a fix.
package com.baidu.location;

public final class Address {
    public final String address;
    public final String city;
    public final String cityCode;
    public final String country;
    public final String countryCode;
    public final String district;
    public final String province;
    public final String street;
    public final String streetNumber;

    Address(String address, String city, String cityCode, String country, String countryCode,
            String district, String province, String street, String streetNumber) {
        this.address = address;
        this.city = city;
        this.cityCode = cityCode;
        this.country = country;
        this.countryCode = countryCode;
        this.district = district;
        this.province = province;
        this.street = street;
        this.streetNumber = streetNumber;
    }
}
