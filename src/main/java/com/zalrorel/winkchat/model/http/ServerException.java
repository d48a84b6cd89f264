/*
 * Its message is nullable, since await passes e.message as it is. Being a CancellationException,
 * it is also caught by any catch of that type, which on the JVM includes the one in
 * kotlinx.coroutines.
 */
package com.zalrorel.winkchat.model.http;

import java.util.concurrent.CancellationException;

/**
 * A request that failed: the server answered ok false or without a result, or the connection
 * failed. The message is the reason, such as the server's description. Thrown where a coroutine
 * waits for the request, it ends that coroutine quietly.
 */
public class ServerException extends CancellationException {
    public ServerException(String message) {
        super(message);
    }
}
