package com.appodeal.ads;

/**
 * Why a network load ended without an ad, and the request result that it records.
 */
public enum LoadingError {
    NoFill(RequestResult.NoFill),
    TimeoutError(RequestResult.TimeOutReached),
    Canceled(RequestResult.Canceled),
    ConnectionError(RequestResult.Exception),
    IncorrectAdunit(RequestResult.Exception),
    InternalError(RequestResult.Exception);

    private final RequestResult requestResult;

    LoadingError(RequestResult requestResult) {
        this.requestResult = requestResult;
    }

    public RequestResult getRequestResult() {
        return requestResult;
    }
}
