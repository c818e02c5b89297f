package com.appodeal.ads;

import org.json.JSONObject;

import java.util.List;

public class AdResponse {

    /**
     * The ad-unit configs of a response; the request state keeps and edits these lists.
     */
    public static class JsonLists {

        private final List<JSONObject> primaryJsons;
        private final List<JSONObject> secondaryJsons;

        public JsonLists(List<JSONObject> primaryJsons, List<JSONObject> secondaryJsons) {
            this.primaryJsons = primaryJsons;
            this.secondaryJsons = secondaryJsons;
        }

        public List<JSONObject> getPrimaryJsons() {
            return primaryJsons;
        }

        public List<JSONObject> getSecondaryJsons() {
            return secondaryJsons;
        }
    }
}
