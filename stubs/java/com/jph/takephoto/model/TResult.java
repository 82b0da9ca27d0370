// Replacement for com.jph.takephoto.model.TResult (TakePhoto library): the result of a take/pick.
package com.jph.takephoto.model;

public class TResult {
    private final TImage image;

    public TResult(TImage image) {
        this.image = image;
    }

    public TImage getImage() {
        return image;
    }
}
