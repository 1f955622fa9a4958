/*
 * Walks a LinkedBlockingDeque from first node to last, reading the links and the item under the
 * deque's lock so each step sees a consistent node.
 */
package com.selrotix.lib.util;

import java.util.concurrent.locks.ReentrantLock;

class ForwardIterator extends LinkedBlockingDequeIterator {

  ForwardIterator(LinkedBlockingDeque q) {
    super(q);
  }

  @Override
  void advance() {
    ReentrantLock lock = deque.lock;
    lock.lock();
    try {
      next = (next == null) ? deque.first : next.next;
      item = (next == null) ? null : next.item;
    } finally {
      lock.unlock();
    }
  }
}
