/*
 * Default limits shared by URL executors: 30-second connect and read timeouts in milliseconds,
 * five connections in total and two per host.
 */
package com.solnerix.reai.communication;

abstract public class AbstractUrlExecutor implements UrlExecutor {
    protected static final int DEFAULT_CONNECT_TIMEOUT = 30 * 1000; // 30Sec
    protected static final int DEFAULT_READ_TIMEOUT = 30 * 1000; // 30Sec
    protected static final int DEFAULT_MAX_CONNECTIONS = 5;
    protected static final int DEFAULT_MAX_CONNECTIONS_PER_HOST = 2;
}
