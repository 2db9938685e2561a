/*
 * Holds the timeout and retry count of one request, grows the timeout on each retry, and fails
 * once the count passes the limit.
 */
package com.belnobex.cemetery.downloadmanager;

/**
 * Retries up to maxRetries times; each retry grows the timeout by timeout * backOffMultiplier.
 */
public class DefaultRetryPolicy implements RetryPolicy {
    /**
     * Changed by retry(), so one instance belongs to one request; sharing it would share the
     * count.
     */
    private int currentTimeout;
    private int currentRetryCount;
    private final int maxRetries;
    private final float backOffMultiplier;

    public DefaultRetryPolicy() {
        this(5000, 1, 1f);
    }

    public DefaultRetryPolicy(int timeoutMs, int maxRetries, float backOffMultiplier) {
        this.currentTimeout = timeoutMs;
        this.maxRetries = maxRetries;
        this.backOffMultiplier = backOffMultiplier;
    }

    @Override
    public int getCurrentTimeout() {
        return currentTimeout;
    }

    @Override
    public int getCurrentRetryCount() {
        return currentRetryCount;
    }

    @Override
    public float getBackOffMultiplier() {
        return backOffMultiplier;
    }

    @Override
    public void retry() throws RetryError {
        currentRetryCount++;
        // Example: 5000 ms with multiplier 1 becomes 10000. The timeout grows before the limit
        // check, so the failing call still raises it.
        currentTimeout += (int) (currentTimeout * backOffMultiplier);
        // With the default maxRetries of 1, the first retry passes and the second throws.
        if (currentRetryCount > maxRetries) {
            throw new RetryError();
        }
    }
}
