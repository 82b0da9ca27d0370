/*
 * Holds one contact as six private strings reached only through plain getters and setters. The
 * setters do no checks, so each field stays null until it is set.
 */
package com.beltatix.im.sdk.bean;

import java.io.Serializable;

public class IMSDKUserBean implements Serializable {//联系人

    /**
     * With Gson's default naming, these capitalized field names become JSON keys with the same
     * capitals, such as Id and HeadPortrait.
     */
    private String Id;
    private String HeadPortrait;
    private String Name;
    private String ownerID;
    private String ownerName;
    /**
     * A null or empty group is a normal value here.
     */
    private String group;//userlist's specified group has no group

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        this.Id = id;
    }

    public String getHeadPortrait() {
        return HeadPortrait;
    }

    public void setHeadPortrait(String headPortrait) {
        HeadPortrait = headPortrait;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getOwnerID() {
        return ownerID;
    }

    public void setOwnerID(String OwnerID) {
        ownerID = OwnerID;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String OwnerName) {
        ownerName = OwnerName;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String Group) {
        group = Group;
    }
}
