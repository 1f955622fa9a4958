/*
 * Base for deque iterators: subclasses set next and item in advance(), and next() returns the item
 * captured at that step, so a node removed later still yields its old value. remove() deletes the
 * last returned node through the deque.
 */
package com.selrotix.lib.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

abstract class LinkedBlockingDequeIterator<E> implements Iterator<E> {

  final LinkedBlockingDeque<E> deque;

  Node<E> next;

  E item;

  private Node<E> lastReturned;

  LinkedBlockingDequeIterator(LinkedBlockingDeque<E> d) {
    deque = d;
    // Preloads the first node so hasNext answers before any call to next().
    advance();
  }

  @Override
  public boolean hasNext() {
    return next != null;
  }

  @Override
  public E next() {
    if (next == null)
      throw new NoSuchElementException();
    lastReturned = next;
    E x = item;
    advance();
    return x;
  }

  @Override
  public void remove() {
    Node<E> n = lastReturned;
    if (n == null)
      throw new IllegalStateException();
    // Clearing it makes a second remove() without a next() in between throw IllegalStateException.
    lastReturned = null;
    deque.removeNode(n);
  }

  abstract void advance();
}
