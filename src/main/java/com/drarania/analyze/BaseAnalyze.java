package com.drarania.analyze;

import com.drarania.analyze.event.Event;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Events that arrive before init() are kept in a queue and then replayed in the order they
 * arrived.
 */
public abstract class BaseAnalyze implements IAnalyze {
    private final List<Event> cacheEvent = new LinkedList<>();
    private boolean isInit;

    @Override
    public boolean isInit() {
        return isInit;
    }

    /**
     * isInit is set before the queue is emptied, so a replayed event passes checkInit instead of
     * being queued again; queued events go out in the order they arrived.
     */
    @Override
    public void init() {
        isInit = true;
        while (!cacheEvent.isEmpty()) {
            sendEvent(cacheEvent.remove(0));
        }
    }

    /**
     * Returns false and keeps the event when not yet initialised; callers should stop sending on
     * false.
     */
    protected boolean checkInit(Event event) {
        if (!isInit) {
            cacheEvent.add(event);
            return false;
        }
        return true;
    }

    @Override
    public void sendEvent(Event event) {

    }

    @Override
    public void setLearningsId(String id) {

    }

    @Override
    public void setUserProperty(String key, String value) {

    }

    @Override
    public void setEventProperty(String key, String value) {

    }

    @Override
    public void setAccountId(String id) {

    }

    @Override
    public void setPseudoId(String id) {

    }

    @Override
    public void setLuid(String id) {

    }

    @Override
    public void onAfConversionDataSuccess(Map<String, String> conversionData) {

    }
}
