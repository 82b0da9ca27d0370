/*
 * Holds one config entry, a string key and value, and the owner it belongs to, given as an owner
 * id together with a CommonConfigType.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * Row of table CommonConfig: a key/value owned by a user, city, etc. (ownerType).
 */
public class CommonConfigBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String ownerId;
    /**
     * Read together with ownerId, so the same id under two different types names two separate
     * owners.
     */
    private CommonConfigType ownerType;
    private String configKey;
    /**
     * The value is text whatever it holds; callers parse it as their key requires.
     */
    private String configValue;

    public void setId(long id) {
        this.id = id;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public CommonConfigType getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(CommonConfigType ownerType) {
        this.ownerType = ownerType;
    }

    public String getConfigKey() {
        return configKey;
    }

    public void setConfigKey(String configKey) {
        this.configKey = configKey;
    }

    public String getConfigValue() {
        return configValue;
    }

    public void setConfigValue(String configValue) {
        this.configValue = configValue;
    }
}
