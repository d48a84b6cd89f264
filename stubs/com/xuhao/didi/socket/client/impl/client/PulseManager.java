// Stand-in for OkSocket's pulse manager (not served): sends the heartbeat frame every pulseFrequency ms and drops
// the connection when more than pulseFeedLoseTimes heartbeats in a row went unanswered (feed() answers one).
package com.xuhao.didi.socket.client.impl.client;

import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class PulseManager {
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "OkSocket-pulse");
        t.setDaemon(true);
        return t;
    });
    private final ConnectionManager manager;
    private IPulseSendable sendable;
    private ScheduledFuture<?> task;
    private volatile int lost;

    PulseManager(ConnectionManager manager) {
        this.manager = manager;
    }

    public synchronized PulseManager setPulseSendable(IPulseSendable sendable) {
        this.sendable = sendable;
        return this;
    }

    /** Starts the heartbeat, sending the first one now. */
    public synchronized void pulse() {
        dead();
        lost = 0;
        long every = manager.getOption().getPulseFrequency();
        task = TIMER.scheduleAtFixedRate(() -> {
            if (lost > manager.getOption().getPulseFeedLoseTimes()) {
                manager.lostPulse(new IOException("heartbeat lost"));
            } else {
                lost++;
                manager.send(sendable);
            }
        }, 0, every, TimeUnit.MILLISECONDS);
    }

    /** Counts an answer from the server. */
    public void feed() {
        lost = 0;
    }

    synchronized void dead() {
        if (task != null) task.cancel(false);
        task = null;
    }
}
