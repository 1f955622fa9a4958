/*
 * Walks a LinkedBlockingDeque from last node to first, reading the links and the item under the
 * deque's lock.
 */
package com.selrotix.lib.util;

import java.util.concurrent.locks.ReentrantLock;

class BackwardIterator extends LinkedBlockingDequeIterator {

  BackwardIterator(LinkedBlockingDeque q) {
    super(q);
  }

  @Override
  void advance() {
    ReentrantLock lock = deque.lock;
    lock.lock();
    try {
      next = (next == null) ? deque.last : next.prev;
      item = (next == null) ? null : next.item;
    } finally {
      lock.unlock();
    }
  }
}
