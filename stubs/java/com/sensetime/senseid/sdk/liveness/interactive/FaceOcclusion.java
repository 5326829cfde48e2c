package com.sensetime.senseid.sdk.liveness.interactive;

/**
 * Part of the stand-in for the vendor's liveness SDK: which parts of the face are covered, as the
 * engine's status updates carry it. This stand-in's engine reports none.
 */
public final class FaceOcclusion {
}
