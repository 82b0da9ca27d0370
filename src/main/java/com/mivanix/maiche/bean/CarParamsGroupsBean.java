/*
 * Describes one named parameter group: its name, a tip text and the array of parameter names in
 * the group, each read and written through plain accessors.
 */
package com.mivanix.maiche.bean;

public class CarParamsGroupsBean {
    private String GroupsName;
    private String GroupsTips;
    private String[] ParamNames;

    public String getGroupsName() {
        return GroupsName;
    }

    public void setGroupsName(String groupsName) {
        this.GroupsName = groupsName;
    }

    public String getGroupsTips() {
        return GroupsTips;
    }

    public void setGroupsTips(String groupsTips) {
        this.GroupsTips = groupsTips;
    }

    /**
     * Returns the stored array itself rather than a copy.
     */
    public String[] getParamNames() {
        return ParamNames;
    }

    public void setParamNames(String[] paramNames) {
        this.ParamNames = paramNames;
    }
}
