// Stand-in for NetEase IM's EventSubscribeServiceObserver (com.netease.nimlib, not served): the observers of the
// events an account subscribed to.
package com.netease.nimlib.sdk.event;

import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.event.model.Event;

import java.util.List;

public class EventSubscribeServiceObserver {
    static final NimServer.Observers<Observer<List<Event>>> changed = new NimServer.Observers<>();

    public void observeEventChanged(Observer<List<Event>> observer, boolean register) {
        changed.observe(observer, register);
    }
}
