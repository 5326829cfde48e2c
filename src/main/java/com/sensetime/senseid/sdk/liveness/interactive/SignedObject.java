/*
 * An immutable pair of a byte payload and its signature string. It carries the detection protobuf,
 * extra signed results and frame images; the array is stored and returned as given.
 */
package com.sensetime.senseid.sdk.liveness.interactive;

public final class SignedObject {
    private final byte[] mContent;
    private final String mSignature;

    SignedObject(byte[] content, String signature) {
        this.mContent = content;
        this.mSignature = signature;
    }

    public final byte[] getContent() {
        return mContent;
    }

    public final String getSignature() {
        return mSignature;
    }
}
