/*
 * Holds one car parameter as a name and value pair. It also carries the group name, the group tips
 * and two flags that mark the first and last parameter of the group.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * One car parameter (name/value) of CarParams; group name/tips and the first/last flags are
 * filled in by the screen that groups them.
 */
public class SkuCarParamBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String value;
    private String GroupsName;
    private String GroupsTips;
    /**
     * Both flags start false and nothing here keeps them in step with the list. Whoever orders the
     * parameters must set them again if that order changes.
     */
    private boolean isFirstInGroup;
    private boolean isLastInGroup;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getGroupsName() {
        return GroupsName;
    }

    public void setGroupsName(String groupsName) {
        GroupsName = groupsName;
    }

    public String getGroupsTips() {
        return GroupsTips;
    }

    public void setGroupsTips(String groupsTips) {
        GroupsTips = groupsTips;
    }

    public boolean isFirstInGroup() {
        return isFirstInGroup;
    }

    public void setIsFirstInGroup(boolean isFirstInGroup) {
        this.isFirstInGroup = isFirstInGroup;
    }

    public boolean isLastInGroup() {
        return isLastInGroup;
    }

    public void setIsLastInGroup(boolean isLastInGroup) {
        this.isLastInGroup = isLastInGroup;
    }
}
