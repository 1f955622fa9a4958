/*
 * Makes plain threads for an executor, each given the priority fixed at construction; nothing else
 * about the new thread is changed.
 */
package com.selrotix.lib.util;

import java.util.concurrent.ThreadFactory;

/**
 * Creates threads that run at the given java.lang.Thread priority.
 */
public class PriorityThreadFactory implements ThreadFactory {

  private final int priority;

  public PriorityThreadFactory(int priority) {
    this.priority = priority;
  }

  @Override
  public Thread newThread(Runnable r) {
    Thread t = new Thread(r);
    t.setPriority(priority);
    return t;
  }
}
