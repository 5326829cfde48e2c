package io.dcloud.feature.uniapp.bridge;

/**
 * Stand-in for the uni-app runtime's JS callback (the runtime can't be had here): invoke answers
 * once, invokeAndKeepAlive answers and keeps the callback for further answers.
 */
public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
