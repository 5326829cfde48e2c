package com.sensetime.senseid.sdk.liveness.interactive;

import java.util.List;

/**
 * Part of the stand-in for the vendor's liveness SDK: what a local detection produced, the signed
 * detection data for the server and the frames it chose.
 */
final class DetectResult {
    SignedObject protobuf;
    List<VerifiedFrame> frameList;
}
