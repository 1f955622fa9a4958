/*
 * Reverses only the queue-style inserts of LinkedBlockingDeque; push, pop and explicit first or
 * last calls behave as in the parent.
 */
package com.selrotix.lib.util;

import java.util.concurrent.TimeUnit;

/**
 * A deque whose queue inserts go to the front, so take() and poll() hand out the newest element
 * first.
 */
public class LifoBlockingDeque<E> extends LinkedBlockingDeque<E> {

  @Override
  public boolean offer(E e) {
    return offerFirst(e);
  }

  @Override
  public boolean offer(E e, long timeout, TimeUnit unit) throws InterruptedException {
    return offerFirst(e, timeout, unit);
  }

  @Override
  public boolean add(E e) {
    // addFirst throws IllegalStateException when full, so add never returns false.
    addFirst(e);
    return true;
  }

  @Override
  public void put(E e) throws InterruptedException {
    putFirst(e);
  }
}
