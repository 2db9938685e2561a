/*
 * Checked exception for retries; the no-argument form carries a fixed retries-exceeded message,
 * and the other wraps a cause.
 */
package com.belnobex.cemetery.downloadmanager;

public class RetryError extends Exception {
  public RetryError() {
    super("Maximum retry exceeded");
  }

  public RetryError(Throwable detailException) {
    super(detailException);
  }
}
