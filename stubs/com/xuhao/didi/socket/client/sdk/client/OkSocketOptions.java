// Stand-in for OkSocket's OkSocketOptions (not served): frame reader, timeouts, chunk sizes, heartbeat,
// reconnection and TLS of one connection.
package com.xuhao.didi.socket.client.sdk.client;

import com.xuhao.didi.core.protocol.IReaderProtocol;
import com.xuhao.didi.socket.client.sdk.client.connection.AbsReconnectionManager;

public class OkSocketOptions {
    /**
     * This is null by default here, so frames can't be read until one is set; OkSocket's default
     * options supply a header-length reader.
     */
    private IReaderProtocol readerProtocol;
    private int connectTimeoutSecond = 3;
    private int readPackageBytes = 50;
    private int writePackageBytes = 100;
    private long pulseFrequency = 5000;
    private int pulseFeedLoseTimes = 5;
    /**
     * This is null by default here, so nothing reconnects unless one is set; OkSocket's default
     * options supply their own reconnection manager.
     */
    private AbsReconnectionManager reconnectionManager;
    private OkSocketSSLConfig sslConfig;

    public IReaderProtocol getReaderProtocol() {
        return readerProtocol;
    }

    public int getConnectTimeoutSecond() {
        return connectTimeoutSecond;
    }

    public int getReadPackageBytes() {
        return readPackageBytes;
    }

    public int getWritePackageBytes() {
        return writePackageBytes;
    }

    public long getPulseFrequency() {
        return pulseFrequency;
    }

    public int getPulseFeedLoseTimes() {
        return pulseFeedLoseTimes;
    }

    public AbsReconnectionManager getReconnectionManager() {
        return reconnectionManager;
    }

    public OkSocketSSLConfig getSSLConfig() {
        return sslConfig;
    }

    public static class Builder {
        private final OkSocketOptions options = new OkSocketOptions();

        public Builder() {
        }

        /** Starts from a copy of the given options. */
        public Builder(OkSocketOptions from) {
            options.readerProtocol = from.readerProtocol;
            options.connectTimeoutSecond = from.connectTimeoutSecond;
            options.readPackageBytes = from.readPackageBytes;
            options.writePackageBytes = from.writePackageBytes;
            options.pulseFrequency = from.pulseFrequency;
            options.pulseFeedLoseTimes = from.pulseFeedLoseTimes;
            options.reconnectionManager = from.reconnectionManager;
            options.sslConfig = from.sslConfig;
        }

        public Builder setReaderProtocol(IReaderProtocol protocol) {
            options.readerProtocol = protocol;
            return this;
        }

        public Builder setConnectTimeoutSecond(int second) {
            options.connectTimeoutSecond = second;
            return this;
        }

        public Builder setReadPackageBytes(int bytes) {
            options.readPackageBytes = bytes;
            return this;
        }

        public Builder setWritePackageBytes(int bytes) {
            options.writePackageBytes = bytes;
            return this;
        }

        public Builder setPulseFrequency(long millis) {
            options.pulseFrequency = millis;
            return this;
        }

        public Builder setPulseFeedLoseTimes(int times) {
            options.pulseFeedLoseTimes = times;
            return this;
        }

        public Builder setReconnectionManager(AbsReconnectionManager manager) {
            options.reconnectionManager = manager;
            return this;
        }

        public Builder setSSLConfig(OkSocketSSLConfig config) {
            options.sslConfig = config;
            return this;
        }

        public OkSocketOptions build() {
            return options;
        }
    }
}
