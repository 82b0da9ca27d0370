/*
 * Represents one city dictionary row and names its table and columns as constants. Each column
 * constant is the upper-cased spelling of the matching field, for example CityEName pairs with
 * "CITYENAME". The fields hold the city name, id and English name, PName, PId and PEName, two
 * support flags and a parameter string. All are kept as strings with no parsing.
 */
package com.mivanix.maiche.bean;

public class CityDictBean {
    /**
     * These names are plain strings that nothing in this class ties to the fields, so renaming a
     * field leaves its column constant unchanged; edit them together to keep them matched.
     */
    public static final String TABLE_NAME = "CITYDICT";

    public static final String CITYNAME = "CITYNAME";
    public static final String CITYID = "CITYID";
    public static final String CITYENAME = "CITYENAME";
    public static final String PNAME = "PNAME";
    public static final String PID = "PID";
    public static final String PENAME = "PENAME";
    public static final String SUPPORTLOTTERY = "SUPPORTLOTTERY";
    public static final String SUPPORTQUERYVIOLATION = "SUPPORTQUERYVIOLATION";
    public static final String QUERYVIOLATIONPARAMS = "QUERYVIOLATIONPARAMS";

    private String CityName;
    private String CityId;
    private String CityEName;
    private String PName;
    private String PId;
    private String PEName;
    /**
     * The two support flags are stored as strings, and no conversion to boolean happens here, so
     * they hold whatever text was set.
     */
    private String SupportLottery;
    private String SupportQueryViolation;
    /**
     * QueryViolationParams is kept as one string; this class never parses its contents.
     */
    private String QueryViolationParams;

    public String getCityName() {
        return CityName;
    }

    public void setCityName(String cityName) {
        CityName = cityName;
    }

    public String getCityId() {
        return CityId;
    }

    public void setCityId(String cityId) {
        CityId = cityId;
    }

    public String getCityEName() {
        return CityEName;
    }

    public void setCityEName(String cityEName) {
        CityEName = cityEName;
    }

    public String getPName() {
        return PName;
    }

    public void setPName(String pName) {
        PName = pName;
    }

    public String getPId() {
        return PId;
    }

    public void setPId(String pId) {
        PId = pId;
    }

    public String getPEName() {
        return PEName;
    }

    public void setPEName(String pEName) {
        PEName = pEName;
    }

    public String getSupportLottery() {
        return SupportLottery;
    }

    public void setSupportLottery(String supportLottery) {
        SupportLottery = supportLottery;
    }

    public String getSupportQueryViolation() {
        return SupportQueryViolation;
    }

    public void setSupportQueryViolation(String supportQueryViolation) {
        SupportQueryViolation = supportQueryViolation;
    }

    public String getQueryViolationParams() {
        return QueryViolationParams;
    }

    public void setQueryViolationParams(String queryViolationParams) {
        QueryViolationParams = queryViolationParams;
    }
}
