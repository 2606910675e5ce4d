/*
 * A Runnable whose run does nothing; posting it only queues a no-op.
 */
package com.cyratia.share.activity;

// Handlers
//===========================================================================
public final class EmptyRunnable implements Runnable {

  @Override
  public final void run() {

    // do nothing here
  } }
