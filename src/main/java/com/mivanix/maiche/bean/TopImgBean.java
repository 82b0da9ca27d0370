package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * Top picture of the car detail page (Info16384 TopImgs).
 */
public class TopImgBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String BigPic;
    private String SmallPic;

    public String getBigPic() {
        return BigPic;
    }

    public String getSmallPic() {
        return SmallPic;
    }
}
