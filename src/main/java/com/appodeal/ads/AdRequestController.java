/*
 * Tracks one ad request round for a single ad type. It queues ad JSON configurations in primary
 * and secondary lists, which pollJson, rotateJsons and getFirstJson draw from. It also keeps the
 * ad objects that are loading, waiting or ready, and an index of loaded ads by placement key.
 * putAdIfBetter keeps the higher-eCPM ad for each key, and selectAd reads that index, falling back
 * to the current ad. Flags and timestamps record progress; updateRequestingState records start and
 * stop and cancels unresolved requests on stop, and collectStats reports all of it. clearAll tears
 * everything down, but only once the controller is closed.
 */
package com.appodeal.ads;

import android.text.TextUtils;

import com.appodeal.ads.stats.RequestStats;
import com.appodeal.ads.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public abstract class AdRequestController<AdObjectType extends AdObject> {

    /**
     * setJsonLists replaces both lists outright, so a reference taken earlier from getPrimaryJsons
     * or getSecondaryJsons no longer sees later changes.
     */
    public List<JSONObject> primaryJsons = new ArrayList<>(0);
    public List<JSONObject> secondaryJsons = new ArrayList<>(0);

    /**
     * Copy-on-write lists iterate over a snapshot, which lets removeUnit remove from readyAds
     * inside its for-each loop without a ConcurrentModificationException.
     */
    private final List<AdObjectType> readyAds = new CopyOnWriteArrayList<>();
    private final List<AdObjectType> waitingAds = new CopyOnWriteArrayList<>();
    private final List<AdObjectType> loadingAds = new CopyOnWriteArrayList<>();
    /**
     * Entries with a null request result are treated as still pending; updateRequestingState
     * cancels them and collectStats skips them.
     */
    private ArrayList<AdRequest2> requests = new ArrayList<>();
    /**
     * Null means no timeout was set; getTimeoutOrDefault turns that into -1.
     */
    private Long timeoutMs = null;
    long completedAt = 0;
    long precachedAt = 0;
    long displayedAt = 0;
    private long startedAt = 0;
    private long stoppedAt = 0;
    private double price;
    private String placement;
    /**
     * Keyed by placement key rather than by ad id, so one ad can be stored under several keys at
     * once.
     */
    private final Map<String, AdObjectType> adsById = new HashMap<>();
    private JSONObject lastObject;
    private String uuid = UUID.randomUUID().toString();
    private boolean filled = false;
    private boolean ready = false;
    private boolean requesting = false;
    private boolean interrupted = false;
    /**
     * When true, pollJson reads entries without removing them and ignores its clear-all request.
     */
    private boolean retainOnUse;
    private boolean paused = false;
    private boolean displayed = false;
    private boolean clicked = false;
    private boolean closed = false;
    private boolean completed = false;
    private boolean precached = false;
    private boolean destroyed = false;
    private boolean failed = false;
    private boolean cacheEnabled;
    private JSONObject config;
    private AdObjectType currentAd;

    /**
     * Anonymous subclass with no overrides, so the interface's default select, getSelected and
     * reset behaviour applies.
     */
    private AdSelectionStrategy<AdObjectType> selectionStrategy = new AdSelectionStrategy<AdObjectType>() {};

    /**
     * With null params, cacheEnabled and retainOnUse keep their default of false.
     */
    public AdRequestController(AdRequestParams params) {
        if (params != null) {
            cacheEnabled = params.isCacheEnabled();
            retainOnUse = params.isRetainOnUse();
        }
    }

    /**
     * markRequestStarted and markRequestSuccessful silently do nothing for ads that fail this
     * check.
     */
    private boolean isValidAd(AdObjectType ad) {
        return ad != null && ad.getRequest() != null && !TextUtils.isEmpty(ad.getId());
    }

    private void markRequestTime(AdRequest2 adRequest) {
        adRequest.setFinishTime(System.currentTimeMillis());
    }

    private void addPrimaryJson(JSONObject object) {
        primaryJsons.add(object);
    }

    /**
     * Network errors are not logged for timed-out units or once the controller has failed or
     * completed.
     */
    private void logNetworkError(AdUnit adUnit, String errorDescription) {
        if (adUnit == null) {
            return;
        }
        if (adUnit.getRequestResult() == RequestResult.TimeOutReached) {
            return;
        }
        if (isFailed() || isCompleted()) {
            return;
        }

        String adTypeName = getAdType().getDisplayName();
        String status = StatusFormatter.formatStatus(adUnit.getStatus());
        String message = String.format("%s - %s", status, errorDescription);
        Log.log(adTypeName, "Network Error", message);
    }

    /**
     * Example: message "No fill" with code 3 becomes "(3) No fill"; a null message gets
     * placeholder text even if a code is given, and a message with a null code is passed on
     * unchanged.
     */
    void logErrorMessage(AdUnit adUnit, String message, Object code) {
        if (message != null && code != null) {
            message = "(" + code + ") " + message;
        } else if (message == null) {
            message = "(network not provided any appropriate text or code)";
        }

        logNetworkError(adUnit, message);
    }

    boolean isPaused() {
        return paused;
    }

    protected void onCollectStats(RequestStats.AdStats stats) {
    }

    void markRequestStarted(AdObjectType ad) {
        if (isValidAd(ad)) {
            ad.getRequest().setStartTime(System.currentTimeMillis());
        }
    }

    void setJsonLists(AdResponse.JsonLists jsonLists) {
        this.primaryJsons = jsonLists.getPrimaryJsons();
        this.secondaryJsons = jsonLists.getSecondaryJsons();
    }

    boolean isDisplayed() {
        return this.displayed;
    }

    void addRequest(AdRequest2 object) {
        requests.add(object);
    }

    void markRequestSuccessful(AdObjectType ad) {
        if (isValidAd(ad)) {
            ad.getRequest().setRequestResult(RequestResult.Successful);
            markRequestTime(ad.getRequest());
        }
    }

    /**
     * A null error is recorded as an Exception result; either way the finish time is stamped.
     */
    void finishRequestWithError(AdRequest2 adRequest, LoadingError error) {
        adRequest.setRequestResult(error != null ? error.getRequestResult() : RequestResult.Exception);
        markRequestTime(adRequest);
    }

    boolean isClicked() {
        return clicked;
    }

    void updateRequesting(AdStateListener<AdObjectType, ?, ?> stateListener, boolean isRequesting) {
        updateRequestingState(stateListener, isRequesting, false);
    }

    boolean isClosed() {
        return closed;
    }

    void updateRequestingState(AdStateListener<AdObjectType, ?, ?> stateListener, boolean isRequesting, boolean isInterrupted) {
        // Only a real change of state takes effect: stopping stamps stoppedAt and records the
        // interruption, starting stamps startedAt and clears it, and a repeated value just
        // reassigns the flag.
        if (requesting && !isRequesting) {
            stoppedAt = System.currentTimeMillis();
            interrupted = isInterrupted;
            // Requests still without a result are cancelled when requesting stops
            for (AdRequest2 adReq : requests) {
                if (adReq.getRequestResult() == null) {
                    finishRequestWithError(adReq, LoadingError.Canceled);
                    // stateListener is dereferenced here, so it must be non-null whenever a
                    // request is still unresolved at stop time.
                    stateListener.logRequestEvent("Cancel", adReq, null);
                }
            }
        } else if (!requesting && isRequesting) {
            startedAt = System.currentTimeMillis();
            interrupted = false;
        }
        this.requesting = isRequesting;
    }

    public void setTimeoutMs(Long timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public boolean isCompleted() {
        return completed;
    }

    void setPlacement(String placement) {
        this.placement = placement;
    }

    public boolean isPrecached() {
        return precached;
    }

    public void setConfig(JSONObject config) {
        this.config = config;
    }

    boolean isDestroyed() {
        return destroyed;
    }

    void setFilled(boolean value) {
        this.filled = value;
    }

    boolean isFailed() {
        return failed;
    }

    boolean isCacheEnabled() {
        return cacheEnabled;
    }

    JSONObject getLastObject() {
        return lastObject;
    }

    /**
     * Returns true if any placement key has no stored ad yet, or if a stored ad fails the eCPM
     * check; such an ad is removed under every key it occupies. Returns false only when every key
     * holds an allowed ad, and true for an ad with no placements. Example: with keys "a" and "b"
     * and only "a" stored and allowed, the loop reaches "b" and returns true. An exception is
     * logged and also yields true.
     */
    boolean isEligibleForShow(AdObjectType ad, AdSettings.EcpmChecker ecpmChecker, AdType adType) {
        boolean earlyLoading = true;
        try {
            if (ad.hasPlacements()) {
                boolean noneChecked = true;
                for (int i = 0; i < ad.getPlacements().size(); i++) {
                    String key = (String) ad.getPlacements().get(i);
                    if (!hasAdWithId(key)) {
                        return true;
                    }
                    AdObjectType mediatedAd = adsById.get(key);
                    if (mediatedAd != null) {
                        if (!ecpmChecker.isEcpmAllowed(Appodeal.context, adType, mediatedAd.getEcpm())) {
                            removeAdById(mediatedAd.getId());
                            return true;
                        }
                    }
                    noneChecked = false;
                }
                earlyLoading = noneChecked;
            }
        } catch (Exception e) {
            Log.log(e);
        }
        return earlyLoading;
    }

    public List<JSONObject> getPrimaryJsons() {
        return primaryJsons;
    }

    void removeRequest(AdRequest2 adRequest) {
        requests.remove(adRequest);
    }

    public List<JSONObject> getSecondaryJsons() {
        return secondaryJsons;
    }

    void addReadyAd(AdObjectType ad) {
        if (ad == null) {
            return;
        }
        if (!readyAds.contains(ad)) {
            readyAds.add(ad);
        }
    }

    public int getPrimaryCount() {
        return primaryJsons.size();
    }

    void setLastObject(JSONObject object) {
        this.lastObject = object;

        if (object != null) {
            addPrimaryJson(object);
        }
    }

    boolean hasPrimaryJsons() {
        return !primaryJsons.isEmpty();
    }

    void setReady(boolean ready) {
        this.ready = ready;
    }

    boolean hasSecondaryJsons() {
        return !secondaryJsons.isEmpty();
    }

    boolean isRetainOnUse() {
        return retainOnUse;
    }

    public AdObjectType getCurrentAd() {
        return currentAd;
    }

    /**
     * True if anything is filled or ready at all, even when nothing is stored under this
     * placement.
     */
    boolean isAvailableFor(String placement) {
        return isFilled() || isReady() || hasAdWithId(placement);
    }

    /**
     * A null or unknown id falls back to the current ad, which may itself be null.
     */
    AdObjectType getAdById(String id) {
        if (id != null && hasAdWithId(id)) {
            return adsById.get(id);
        } else {
            return getCurrentAd();
        }
    }

    String getPlacement() {
        return placement;
    }

    void removeReadyAd(AdObjectType ad) {
        readyAds.remove(ad);
    }

    /**
     * Drops the last primary entry and puts the given one at the front; the list must be
     * non-empty, or remove(-1) throws.
     */
    void rotateJsons(JSONObject jsonObject) {
        primaryJsons.remove(primaryJsons.size() - 1);
        primaryJsons.add(0, jsonObject);
    }

    void setPaused(boolean isPaused) {
        this.paused = isPaused;
    }

    AdObjectType selectAd(String placement) {
        AdObjectType mediatedAd = getAdById(placement);
        setCurrentAd(mediatedAd);
        return mediatedAd;
    }

    public double getPrice() {
        return price;
    }

    public Long getTimeoutMs() {
        return timeoutMs;
    }

    /**
     * Does nothing when there is no current ad; otherwise it destroys that ad and resets the
     * strategy and the filled and ready flags with it.
     */
    void clearCurrentAd() {
        if (currentAd != null) {
            currentAd.destroy();
            currentAd = null;
            selectionStrategy.reset();
            filled = false;
            ready = false;
        }
    }

    void addWaitingAd(AdObjectType ad) {
        if (ad == null) {
            return;
        }
        if (!waitingAds.contains(ad)) {
            waitingAds.add(ad);
        }
    }

    public String getUuid() {
        return uuid;
    }

    Map<String, AdObjectType> getAdsById() {
        return adsById;
    }

    void setDisplayed(boolean isDisplayed) {
        this.displayed = isDisplayed;
        displayedAt = System.currentTimeMillis();
    }

    /**
     * Empties adsById through its iterator, destroying each non-null entry; a failure part-way is
     * logged and leaves the remaining entries in place.
     */
    void destroyAllAds() {
        try {
            Iterator<AdObjectType> iterator = adsById.values().iterator();
            while (iterator.hasNext()) {
                AdObjectType ad = iterator.next();
                if (ad != null) {
                    ad.destroy();
                }
                iterator.remove();
            }
        } catch (Exception e) {
            Log.log(e);
        }
    }

    public Long getTimeoutOrDefault() {
        return timeoutMs == null ? -1 : timeoutMs;
    }

    List<AdObjectType> getLoadingAds() {
        return loadingAds;
    }

    void setCurrentAd(AdObjectType ad) {
        currentAd = ad;
    }

    boolean hasLoadingAds() {
        return !loadingAds.isEmpty();
    }

    void setClicked(boolean isClicked) {
        this.clicked = isClicked;
    }

    // A request counts as fresh for two minutes after it started
    public boolean isFresh() {
        return requesting && (System.currentTimeMillis() - startedAt) <= 120000;
    }

    boolean hasAdWithId(String id) {
        return adsById.containsKey(id);
    }

    boolean isAdAvailable() {
        return !completed && (filled || ready);
    }

    JSONObject getConfig() {
        return config;
    }

    boolean isOnlyReady() {
        return !completed && !filled && ready;
    }

    /**
     * Removes every key that maps to the ad with this id, not just one entry.
     */
    void removeAdById(String id) {
        try {
            Iterator<AdObjectType> iterator = adsById.values().iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getId().equals(id)) {
                    iterator.remove();
                }
            }
        } catch (Exception e) {
            Log.log(e);
        }
    }

    boolean needsRequest() {
        // Never true when caching is enabled; otherwise true once completed, or when nothing is
        // filled and no fresh request is running, for example one started three minutes ago.
        return !isCacheEnabled() && ((!filled && !isFresh()) || completed);
    }

    void setClosed(boolean isClosed) {
        this.closed = isClosed;
    }

    public int getTotalCount() {
        return primaryJsons.size() + secondaryJsons.size();
    }

    boolean isCurrentAd(AdObject ad) {
        // Compares by identity, not equals, and is false if either side is null.
        return !(ad == null || currentAd == null) && currentAd == ad;
    }

    long getCompletedAt() {
        return completedAt;
    }

    /**
     * Applied per placement key: a new ad replaces the stored one only with a strictly higher
     * eCPM. Example: stored 1.5, new 2.0 replaces it, but a new 1.5 keeps the stored ad.
     */
    void putAdIfBetter(AdObjectType ad) {
        try {
            for (int j = 0; j < ad.getPlacements().size(); j++) {
                String key = (String) ad.getPlacements().get(j);
                AdObjectType mediatedAd = adsById.get(key);
                if (mediatedAd != null) {
                    if (ad.getEcpm() > mediatedAd.getEcpm()) {
                        adsById.put(key, ad);
                    }
                } else {
                    adsById.put(key, ad);
                }
            }
        } catch (Exception e) {
            Log.log(e);
        }
    }

    long getPrecachedAt() {
        return precachedAt;
    }

    public void setCompleted(boolean isCompleted) {
        this.completed = isCompleted;
        completedAt = System.currentTimeMillis();
    }

    long getDisplayedAt() {
        return displayedAt;
    }

    boolean isFilled() {
        return filled;
    }

    /**
     * Has no effect unless closed is set. The current ad is destroyed through clearCurrentAd
     * before destroyAllAds empties the index.
     */
    void clearAll() {
        if (closed) {
            primaryJsons.clear();
            secondaryJsons.clear();
            loadingAds.clear();
            readyAds.clear();
            waitingAds.clear();
            requests.clear();
            destroyed = true;
            clearCurrentAd();
            destroyAllAds();
        }
    }

    void addLoadingAd(AdObjectType ad) {
        loadingAds.add(ad);
    }

    /**
     * Leaves destroyed, failed, requesting, interrupted and all timestamps untouched.
     */
    void resetState() {
        completed = false;
        closed = false;
        ready = false;
        filled = false;
        paused = false;
        clicked = false;
        precached = false;
        displayed = false;
    }

    public void setPrecached(boolean isPrecached) {
        this.precached = isPrecached;
        precachedAt = System.currentTimeMillis();
    }

    void markFailed() {
        failed = true;
    }

    boolean isReady() {
        return ready;
    }

    /**
     * Only requests that have a result are counted, filled is reported when either filled or ready
     * is set, and the subclass hook runs last so it can adjust the finished stats.
     */
    RequestStats.AdStats collectStats() {
        RequestStats.AdStats stats = RequestStats.createStats();
        stats.setStartedAt(startedAt);
        stats.setStoppedAt(stoppedAt);
        stats.setFilled(filled || ready);
        stats.setInterrupted(interrupted);
        for (AdRequest2 request : requests) {
            if (request.getRequestResult() != null) {
                stats.addRequestStats(request.getStats());
            }
        }
        onCollectStats(stats);
        return stats;
    }

    /**
     * The secondary head wins when useSecondary is set and that list is non-empty; otherwise the
     * primary head is used, and null is returned if both are empty.
     */
    JSONObject getFirstJson(boolean useSecondary) {
        JSONObject firstJson = null;

        if (useSecondary && secondaryJsons != null && secondaryJsons.size() > 0) {
            firstJson = secondaryJsons.get(0);
        }

        if (firstJson == null && primaryJsons != null && primaryJsons.size() > 0) {
            firstJson = primaryJsons.get(0);
        }
        return firstJson;
    }

    public abstract AdType getAdType();

    void removeLoadingAd(AdObjectType ad) {
        loadingAds.remove(ad);
    }

    protected void onAdChanged(AdObjectType ad) {
    }

    /**
     * Falls back to the new ad whenever the strategy selects nothing.
     */
    AdObjectType applyStrategy(AdObjectType newAd) {
        selectionStrategy.select(this, newAd);
        AdObjectType winner = selectionStrategy.getSelected();
        return winner != null ? winner : newAd;
    }

    boolean hasPendingAds() {
        return !readyAds.isEmpty() || !waitingAds.isEmpty();
    }

    JSONObject getPrimaryJson(int index) {
        return index < primaryJsons.size() ? primaryJsons.get(index) : null;
    }

    public List<AdObjectType> getReadyAds() {
        return readyAds;
    }

    /**
     * isMain reads the secondary list when it is long enough, otherwise the primary list. Example:
     * isMain true, an empty secondary list and two primary entries with index 0 return the first
     * primary entry and remove it unless retainOnUse is set. isClearAll then empties both lists.
     */
    JSONObject pollJson(int index, boolean isMain, boolean isClearAll) {
        JSONObject nextJson = null;

        if (isMain && secondaryJsons.size() > index) {
            nextJson = secondaryJsons.get(index);
            if (!retainOnUse) {
                secondaryJsons.remove(index);
            }
        } else if (primaryJsons.size() > index) {
            nextJson = primaryJsons.get(index);
            if (!retainOnUse) {
                primaryJsons.remove(index);
            }
        }

        if (isClearAll && !retainOnUse) {
            primaryJsons.clear();
            secondaryJsons.clear();
        }

        return nextJson;
    }

    boolean isLoading(AdObjectType ad) {
        return loadingAds.contains(ad);
    }

    void setPrice(double price) {
        this.price = price;
    }

    public List<AdObjectType> getWaitingAds() {
        return waitingAds;
    }

    /**
     * Removes the first ready ad whose id matches the unit and returns; only when none matches
     * does it fall through to the requests list.
     */
    public void removeUnit(AdUnit adUnit) {
        if (adUnit == null) return;
        for (AdObjectType adObject : readyAds) {
            if (adObject.getId().equals(adUnit.getId())) {
                readyAds.remove(adObject);
                return;
            }
        }
        requests.remove(adUnit);
    }

    /**
     * Strictly higher eCPM only; an equal price does not count.
     */
    boolean hasHigherPriceLoading(AdObjectType ad) {
        for (AdObjectType loadingAd : loadingAds) {
            if (loadingAd.getEcpm() > ad.getEcpm()) {
                return true;
            }
        }
        return false;
    }
}
