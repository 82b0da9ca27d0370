/*
 * Wraps a single picture URL string behind one getter and one setter.
 */
package com.mivanix.maiche.bean;

public class CarPicBean {
    private String carPicURL;

    public String getCarPicURL() {
        return carPicURL;
    }

    public void setCarPicURL(String carPicURL) {
        this.carPicURL = carPicURL;
    }
}
