/*
 * Records one network request for the controller: the id and network status it was made with, its
 * start and finish times, and its result. Code in this package fills in the times and result, and
 * getStats writes all five out as one JSON object.
 */
package com.appodeal.ads;

import com.appodeal.ads.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The record of one network request: its times and its result.
 */
public class AdRequest2 implements AdUnit {

    private final String id;
    private final String status;
    private long startTime;
    private long finishTime;
    /**
     * Stays null until a result is set, and getStats then writes it as the string "null".
     */
    private RequestResult requestResult;

    public AdRequest2(String id, String status) {
        this.id = id;
        this.status = status;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getStatus() {
        return status;
    }

    @Override
    public RequestResult getRequestResult() {
        return requestResult;
    }

    /**
     * These setters are package-private, so only code in com.appodeal.ads can fill in the times
     * and the result.
     */
    void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    void setRequestResult(RequestResult requestResult) {
        this.requestResult = requestResult;
    }

    JSONObject getStats() {
        // Both times stay 0 until set. AdRequestControllerTest reads "result" here, e.g.
        // "Successful", and expects "start" to be above 0.
        JSONObject stats = new JSONObject();
        try {
            stats.put("id", id)
                    .put("status", status)
                    .put("result", String.valueOf(requestResult))
                    .put("start", startTime)
                    .put("finish", finishTime);
        } catch (JSONException e) {
            Log.log(e);
        }
        return stats;
    }
}
