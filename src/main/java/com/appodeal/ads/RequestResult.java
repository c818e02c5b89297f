/*
 * Records how a network request ended; LoadingError maps each failure here.
 */
package com.appodeal.ads;

public enum RequestResult {
    Successful,
    NoFill,
    TimeOutReached,
    Canceled,
    Exception
}
