// Replacement for com.jph.takephoto.model.TImage (TakePhoto library): a taken/picked image file and its compressed copy.
package com.jph.takephoto.model;

public class TImage {
    public enum FromType {
        CAMERA, OTHER
    }

    private final String originalPath;
    private String compressPath;
    private final FromType fromType;

    public TImage(String originalPath, FromType fromType) {
        this.originalPath = originalPath;
        this.fromType = fromType;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public FromType getFromType() {
        return fromType;
    }
}
