/*
 * Lists config keys, each tied to an int code from 0 to 7; get(int) finds a constant by its code.
 */
package com.mivanix.maiche.bean;

public enum CommonConfigType {
    User(0), City(1), UseCarCity(2), Mobile(3), IM_USERID(4),
    ORDERPAYMENT_DATA(5),OrderFlag(6),
    NewsMsgType(7);

    public int type;

    private CommonConfigType(int type) {
        this.type = type;
    }

    /**
     * Scans values() in declaration order and returns the first match, or null for an unknown code
     * such as 8.
     */
    public static CommonConfigType get(int type) {
        for (CommonConfigType t : CommonConfigType.values()) {
            if (t.getType() == type) {
                return t;
            }
        }
        return null;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
