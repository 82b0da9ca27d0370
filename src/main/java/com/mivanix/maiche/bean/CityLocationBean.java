/*
 * Maps one city location row. The constants give the table name and four column names, and the
 * fields hold the city id plus its cityName_en, cityName_cn and cityName_py values. Each column
 * constant is spelled exactly like its field, case included.
 */
package com.mivanix.maiche.bean;

public class CityLocationBean {
    /**
     * Unlike CityDictBean, whose constants are upper-cased, these are lower-case and match the
     * field names character for character.
     */
    public static final String TABLE_NAME = "citylocation";
    public static final String CITYID = "cityID";
    public static final String CITYNAME_EN = "cityName_en";
    public static final String CITYNAME_CN = "cityName_cn";
    public static final String CITYNAME_PY = "cityName_py";

    private String cityID;
    private String cityName_en;
    private String cityName_cn;
    private String cityName_py;

    public String getCityID() {
        return cityID;
    }

    public void setCityID(String cityID) {
        this.cityID = cityID;
    }

    public String getCityName_cn() {
        return cityName_cn;
    }

    public void setCityName_cn(String cityName_cn) {
        this.cityName_cn = cityName_cn;
    }

    public String getCityName_en() {
        return cityName_en;
    }

    public void setCityName_en(String cityName_en) {
        this.cityName_en = cityName_en;
    }

    public String getCityName_py() {
        return cityName_py;
    }

    public void setCityName_py(String cityName_py) {
        this.cityName_py = cityName_py;
    }


}
