package com.selrotix.lib.util;

/** Doubly-linked list node class */
final class Node<E> {

  /**
   * The iterators read these fields only while holding the deque lock.
   */
  E item;
  Node<E> next;
  Node<E> prev;

  Node(E x, Node<E> n, Node<E> p) {
    item = x;
    next = n;
    prev = p;
  }
}
