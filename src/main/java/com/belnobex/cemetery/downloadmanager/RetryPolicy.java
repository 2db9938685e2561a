/*
 * Contract for a retry strategy that exposes its current timeout, attempt count and back-off
 * multiplier.
 */
package com.belnobex.cemetery.downloadmanager;

public interface RetryPolicy {
  int getCurrentTimeout();
  int getCurrentRetryCount();
  float getBackOffMultiplier();
  /**
   * Implementations signal that no further attempt is allowed by throwing RetryError.
   */
  void retry() throws RetryError;
}
