package com.sensetime.sample.common.idcard.quality;

import android.graphics.Bitmap;

/**
 * Keeps the card images of the last successful scan in memory for the rest of the app.
 */
public class ResultImageHelper {

    private static final ResultImageHelper INSTANCE = new ResultImageHelper();

    private Bitmap frontImage;
    private Bitmap backImage;

    public static ResultImageHelper getInstance() {
        return INSTANCE;
    }

    public void setFrontImage(Bitmap frontImage) {
        this.frontImage = frontImage;
    }

    public void setBackImage(Bitmap backImage) {
        this.backImage = backImage;
    }
}
