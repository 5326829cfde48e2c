package io.dcloud.feature.uniapp.common;

/**
 * Stand-in for the uni-app runtime's module base (the runtime can't be had here) for modules that
 * the runtime destroys when their page goes away.
 */
public abstract class UniDestroyableModule extends UniModule {
    public abstract void destroy();
}
