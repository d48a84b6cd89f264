// Stand-in for NetEase IM's EventSubscribeService (com.netease.nimlib, not served): published events go to the
// accounts subscribed to their publisher (and back to the publisher when it asks for that); a subscription can
// ask for the publishers' last events at once. Kept in memory in this process.
package com.netease.nimlib.sdk.event;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.event.model.Event;
import com.netease.nimlib.sdk.event.model.EventSubscribeRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EventSubscribeService {
    /** publisher to its subscribers, by event type */
    private final Map<String, Set<String>> subscribers = new HashMap<>();
    /** the last event of each publisher, by event type */
    private final Map<String, Event> last = new HashMap<>();

    public synchronized AbortableFuture<Event> publishEvent(Event event) {
        String publisher = NimServer.account();
        if (publisher == null) return AbortableFuture.failed(ResponseCode.RES_EUNAUTHORIZED);
        event.setPublisherAccount(publisher);
        String key = event.getEventType() + "/" + publisher;
        last.put(key, event);
        Set<String> to = new LinkedHashSet<>(subscribers.getOrDefault(key, Collections.emptySet()));
        if (event.isSyncSelfEnable()) to.add(publisher);
        List<Event> list = Collections.singletonList(event);
        for (String account : to) EventSubscribeServiceObserver.changed.notify(account, o -> o.onEvent(list));
        return AbortableFuture.of(event);
    }

    /** Answers the publishers that could not be subscribed to: none. */
    public synchronized AbortableFuture<List<String>> subscribeEvent(EventSubscribeRequest request) {
        String subscriber = NimServer.account();
        if (subscriber == null) return AbortableFuture.failed(ResponseCode.RES_EUNAUTHORIZED);
        List<Event> current = new ArrayList<>();
        for (String publisher : request.getPublishers()) {
            String key = request.getEventType() + "/" + publisher;
            // Subscriptions here are never removed and never run out, whereas NetEase IM's service
            // can also unsubscribe (unSubscribeEvent) and gives each subscription an expiry.
            subscribers.computeIfAbsent(key, k -> new LinkedHashSet<>()).add(subscriber);
            if (request.isSyncCurrentValue() && last.containsKey(key)) current.add(last.get(key));
        }
        if (!current.isEmpty()) EventSubscribeServiceObserver.changed.notify(subscriber, o -> o.onEvent(current));
        return AbortableFuture.of(new ArrayList<>());
    }
}
