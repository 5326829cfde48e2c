package com.sensetime.senseid.sdk.liveness.interactive;

public final class SignedObject {
    private final byte[] mContent;
    private final String mSignature;

    /**
     * Content and signature are stored as given. getContent returns the same array, not a copy.
     */
    SignedObject(byte[] mContent, String mSignature) {
        this.mContent = mContent;
        this.mSignature = mSignature;
    }

    public final byte[] getContent() {
        return mContent;
    }

    public final String getSignature() {
        return mSignature;
    }
}
