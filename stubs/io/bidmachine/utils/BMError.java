// Stand-in for BidMachine's BMError (not the real SDK).
package io.bidmachine.utils;

public class BMError {

    public static final int NO_CONTENT = 1;
    public static final int CONNECTION = 2;
    public static final int TIMEOUT = 3;
    public static final int INCORRECT_AD_UNIT = 4;

    private final int code;
    private final String message;

    public BMError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
