/*
 * A captured frame: its image bytes and signature wrapped as a SignedObject, plus the face
 * rectangle found in that frame.
 */
package com.sensetime.senseid.sdk.liveness.interactive;

import android.graphics.Rect;

public final class VerifiedFrame {
    private final Rect mFaceRect;
    private final SignedObject mImage;

    /**
     * Builds the SignedObject from the raw bytes itself, so callers pass content and signature
     * separately.
     */
    VerifiedFrame(byte[] content, String signature, Rect faceRect) {
        this.mImage = new SignedObject(content, signature);
        this.mFaceRect = faceRect;
    }

    public final Rect getFaceRect() {
        return this.mFaceRect;
    }

    public final SignedObject getImage() {
        return this.mImage;
    }
}
