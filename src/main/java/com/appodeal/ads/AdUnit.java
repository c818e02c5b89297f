package com.appodeal.ads;

/**
 * A network ad unit as the request state sees it: its id, its status (the network's name as
 * configs give it) and the result of its request.
 */
public interface AdUnit {

    String getId();

    String getStatus();

    RequestResult getRequestResult();
}
