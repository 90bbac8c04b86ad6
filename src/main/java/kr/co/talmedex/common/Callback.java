package kr.co.talmedex.common;

/**
 * A callback that a producer invokes through {@code call(Object... args)},
 * passing any data as {@code args}.
 */
public interface Callback {

    /**
     * Calling with no arguments passes an empty array; an explicit null array arrives as null.
     */
    void call(Object... args);

}
