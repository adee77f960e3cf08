package cn.m4399.ad.api;

/**
 * Manual: closing before the end asks first. Immediate: the ad closes at once.
 */
public enum AdCloseMode {
    Manual(false), Immediate(true);

    private final boolean mImmediate;

    AdCloseMode(boolean immediate) {
        mImmediate = immediate;
    }

    public boolean immediateClosable() {
        return mImmediate;
    }
}
