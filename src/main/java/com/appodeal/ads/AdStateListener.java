package com.appodeal.ads;

/**
 * Told of the request events of one ad type; the SDK's core hands it in.
 */
public interface AdStateListener<AdObjectType, RequestType, Details> {

    void logRequestEvent(String event, AdRequest2 request, Details details);
}
