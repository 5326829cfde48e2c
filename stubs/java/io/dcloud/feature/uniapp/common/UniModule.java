package io.dcloud.feature.uniapp.common;

/**
 * Stand-in for the uni-app runtime's module base (the runtime can't be had here): the runtime
 * creates a module with its no-argument constructor and calls its @UniJSMethod methods.
 */
public abstract class UniModule {
}
