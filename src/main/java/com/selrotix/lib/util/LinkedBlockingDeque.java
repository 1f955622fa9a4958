/*
 * All reads and changes of the chain happen under the one lock and go through linkFirst, linkLast
 * or unlink, which keep first, last and count in step and signal notEmpty after an insert and
 * notFull after a removal. Blocking calls loop on await until a helper succeeds, and timed calls
 * spend one awaitNanos budget. Nulls are refused, which lets a null from poll or peek mean empty.
 * The Queue methods alone fix the direction, so a subclass can turn FIFO into LIFO by overriding
 * only them.
 */
package com.selrotix.lib.util;

import java.util.AbstractQueue;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Optionally bounded blocking deque of linked nodes, all guarded by one lock. A removed node keeps
 * its links, so an iterator standing on it still reaches the nodes after it.
 */
public class LinkedBlockingDeque<E> extends AbstractQueue<E> implements BlockingDeque<E> {

  /**
   * Both null exactly when count is 0; not private so other classes in the package can walk the
   * chain.
   */
  Node<E> first;
  Node<E> last;
  final ReentrantLock lock = new ReentrantLock();

  /**
   * Awaited by takers while empty; signalled once per insert.
   */
  private final Condition notEmpty = lock.newCondition();
  /**
   * Awaited by putters while count equals capacity; signalled once per removal.
   */
  private final Condition notFull = lock.newCondition();
  /**
   * Integer.MAX_VALUE from the no-argument constructor, effectively no bound.
   */
  private final int capacity;
  private int count;

  public LinkedBlockingDeque() {
    this(Integer.MAX_VALUE);
  }

  public LinkedBlockingDeque(int capacity) {
    if (capacity <= 0)
      throw new IllegalArgumentException();
    this.capacity = capacity;
  }

  // The link and unlink helpers run with the lock held.

  private boolean linkFirst(E e) {
    // Returns false when full instead of waiting; callers decide whether to block or throw.
    if (count >= capacity)
      return false;
    Node<E> f = first;
    Node<E> x = new Node<E>(e, f, null);
    first = x;
    // An empty deque gets its only node as both ends; otherwise the old head links back to it.
    if (f == null)
      last = x;
    else
      f.prev = x;
    count++;
    // One element added, so one waiting taker is woken.
    notEmpty.signal();
    return true;
  }

  private boolean linkLast(E e) {
    if (count >= capacity)
      return false;
    Node<E> l = last;
    Node<E> x = new Node<E>(e, null, l);
    last = x;
    if (l == null)
      first = x;
    else
      l.next = x;
    count++;
    notEmpty.signal();
    return true;
  }

  private E unlink(Node<E> x) {
    // A null node means the deque was empty; the poll methods pass this null on.
    if (x == null)
      return null;
    Node<E> p = x.prev;
    Node<E> n = x.next;
    // Removing the head moves first to n, removing the tail moves last to p, and removing the only
    // node leaves both null.
    if (p == null)
      first = n;
    else
      p.next = n;
    if (n == null)
      last = p;
    else
      n.prev = p;
    count--;
    // One slot freed, so one waiting putter is woken.
    notFull.signal();
    return x.item;
  }

  private static void checkNotNull(Object e) {
    // Nulls are refused because a null return from poll and peek means empty.
    if (e == null)
      throw new NullPointerException();
  }

  // Deque and BlockingDeque

  @Override
  public void addFirst(E e) {
    // Never waits: a full deque throws at once.
    if (!offerFirst(e))
      throw new IllegalStateException("Deque full");
  }

  @Override
  public void addLast(E e) {
    if (!offerLast(e))
      throw new IllegalStateException("Deque full");
  }

  @Override
  public boolean offerFirst(E e) {
    checkNotNull(e);
    lock.lock();
    try {
      return linkFirst(e);
    } finally {
      lock.unlock();
    }
  }

  @Override
  public boolean offerLast(E e) {
    checkNotNull(e);
    lock.lock();
    try {
      return linkLast(e);
    } finally {
      lock.unlock();
    }
  }

  @Override
  public void putFirst(E e) throws InterruptedException {
    checkNotNull(e);
    // lockInterruptibly lets an interrupt end even the wait for the lock itself.
    lock.lockInterruptibly();
    try {
      // await releases the lock while waiting; the loop retries because another putter may fill
      // the freed slot first.
      while (!linkFirst(e))
        notFull.await();
    } finally {
      lock.unlock();
    }
  }

  @Override
  public void putLast(E e) throws InterruptedException {
    checkNotNull(e);
    lock.lockInterruptibly();
    try {
      while (!linkLast(e))
        notFull.await();
    } finally {
      lock.unlock();
    }
  }

  @Override
  public boolean offerFirst(E e, long timeout, TimeUnit unit) throws InterruptedException {
    checkNotNull(e);
    // Converted once; awaitNanos returns the time left, so all wakeups share one budget, e.g. 100
    // ms leaves 60 ms after a 40 ms wait.
    long nanos = unit.toNanos(timeout);
    lock.lockInterruptibly();
    try {
      while (!linkFirst(e)) {
        // Checked before each wait, so a timeout of 0 makes one attempt and then returns false.
        if (nanos <= 0)
          return false;
        nanos = notFull.awaitNanos(nanos);
      }
      return true;
    } finally {
      lock.unlock();
    }
  }

  @Override
  public boolean offerLast(E e, long timeout, TimeUnit unit) throws InterruptedException {
    checkNotNull(e);
    long nanos = unit.toNanos(timeout);
    lock.lockInterruptibly();
    try {
      while (!linkLast(e)) {
        if (nanos <= 0)
          return false;
        nanos = notFull.awaitNanos(nanos);
      }
      return true;
    } finally {
      lock.unlock();
    }
  }

  @Override
  public E removeFirst() {
    E x = pollFirst();
    // Null from pollFirst can only mean empty.
    if (x == null)
      throw new NoSuchElementException();
    return x;
  }

  @Override
  public E removeLast() {
    E x = pollLast();
    if (x == null)
      throw new NoSuchElementException();
    return x;
  }

  @Override
  public E pollFirst() {
    lock.lock();
    try {
      return unlink(first);
    } finally {
      lock.unlock();
    }
  }

  @Override
  public E pollLast() {
    lock.lock();
    try {
      return unlink(last);
    } finally {
      lock.unlock();
    }
  }

  @Override
  public E takeFirst() throws InterruptedException {
    lock.lockInterruptibly();
    try {
      // A loop, not an if: a woken taker may find the element already taken by another.
      while (first == null)
        notEmpty.await();
      return unlink(first);
    } finally {
      lock.unlock();
    }
  }

  @Override
  public E takeLast() throws InterruptedException {
    lock.lockInterruptibly();
    try {
      while (last == null)
        notEmpty.await();
      return unlink(last);
    } finally {
      lock.unlock();
    }
  }

  @Override
  public E pollFirst(long timeout, TimeUnit unit) throws InterruptedException {
    long nanos = unit.toNanos(timeout);
    lock.lockInterruptibly();
    try {
      while (first == null) {
        // Out of time with the deque still empty gives null.
        if (nanos <= 0)
          return null;
        nanos = notEmpty.awaitNanos(nanos);
      }
      return unlink(first);
    } finally {
      lock.unlock();
    }
  }

  @Override
  public E pollLast(long timeout, TimeUnit unit) throws InterruptedException {
    long nanos = unit.toNanos(timeout);
    lock.lockInterruptibly();
    try {
      while (last == null) {
        if (nanos <= 0)
          return null;
        nanos = notEmpty.awaitNanos(nanos);
      }
      return unlink(last);
    } finally {
      lock.unlock();
    }
  }

  @Override
  public E getFirst() {
    E x = peekFirst();
    if (x == null)
      throw new NoSuchElementException();
    return x;
  }

  @Override
  public E getLast() {
    E x = peekLast();
    if (x == null)
      throw new NoSuchElementException();
    return x;
  }

  @Override
  public E peekFirst() {
    lock.lock();
    try {
      return first == null ? null : first.item;
    } finally {
      lock.unlock();
    }
  }

  @Override
  public E peekLast() {
    lock.lock();
    try {
      return last == null ? null : last.item;
    } finally {
      lock.unlock();
    }
  }

  @Override
  public boolean removeFirstOccurrence(Object o) {
    if (o == null)
      return false;
    lock.lock();
    try {
      for (Node<E> p = first; p != null; p = p.next) {
        // The element's equals decides; only the match nearest the head is removed, and null is
        // never found.
        if (o.equals(p.item)) {
          unlink(p);
          return true;
        }
      }
      return false;
    } finally {
      lock.unlock();
    }
  }

  @Override
  public boolean removeLastOccurrence(Object o) {
    if (o == null)
      return false;
    lock.lock();
    try {
      // Same search, walking prev links from the tail.
      for (Node<E> p = last; p != null; p = p.prev) {
        if (o.equals(p.item)) {
          unlink(p);
          return true;
        }
      }
      return false;
    } finally {
      lock.unlock();
    }
  }

  // Queue and BlockingQueue: inserts at the back, removes from the front

  @Override
  public boolean add(E e) {
    addLast(e);
    return true;
  }

  @Override
  public boolean offer(E e) {
    return offerLast(e);
  }

  @Override
  public void put(E e) throws InterruptedException {
    putLast(e);
  }

  @Override
  public boolean offer(E e, long timeout, TimeUnit unit) throws InterruptedException {
    return offerLast(e, timeout, unit);
  }

  @Override
  public E remove() {
    return removeFirst();
  }

  @Override
  public E poll() {
    return pollFirst();
  }

  @Override
  public E take() throws InterruptedException {
    return takeFirst();
  }

  @Override
  public E poll(long timeout, TimeUnit unit) throws InterruptedException {
    return pollFirst(timeout, unit);
  }

  @Override
  public E element() {
    return getFirst();
  }

  @Override
  public E peek() {
    return peekFirst();
  }

  @Override
  public int remainingCapacity() {
    lock.lock();
    try {
      // With the default constructor this stays near Integer.MAX_VALUE.
      return capacity - count;
    } finally {
      lock.unlock();
    }
  }

  @Override
  public int drainTo(Collection<? super E> c) {
    // Integer.MAX_VALUE stands for all elements.
    return drainTo(c, Integer.MAX_VALUE);
  }

  @Override
  public int drainTo(Collection<? super E> c, int maxElements) {
    checkNotNull(c);
    // Draining into itself would add back what it removes, so it throws IllegalArgumentException.
    if (c == this)
      throw new IllegalArgumentException();
    lock.lock();
    try {
      // Capped at count read under the lock, so unlink(first) never returns null in the loop; 0
      // moves nothing.
      int n = Math.min(maxElements, count);
      for (int i = 0; i < n; i++) {
        // Elements reach c in head-to-tail order.
        c.add(unlink(first));
      }
      return n;
    } finally {
      lock.unlock();
    }
  }

  // Stack and Collection

  @Override
  public void push(E e) {
    // push and pop both work at the head, so used as a stack the deque is last-in, first-out.
    addFirst(e);
  }

  @Override
  public E pop() {
    return removeFirst();
  }

  @Override
  public boolean remove(Object o) {
    return removeFirstOccurrence(o);
  }

  @Override
  public int size() {
    lock.lock();
    try {
      return count;
    } finally {
      lock.unlock();
    }
  }

  @Override
  public boolean contains(Object o) {
    if (o == null)
      return false;
    lock.lock();
    try {
      for (Node<E> p = first; p != null; p = p.next) {
        if (o.equals(p.item))
          return true;
      }
      return false;
    } finally {
      lock.unlock();
    }
  }

  @Override
  public void clear() {
    lock.lock();
    try {
      // Drops the chain in one step; the old nodes keep their links.
      first = null;
      last = null;
      count = 0;
      // Every slot is free, so all waiting putters are woken.
      notFull.signalAll();
    } finally {
      lock.unlock();
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public Iterator<E> iterator() {
    return new ForwardIterator(this);
  }

  @SuppressWarnings("unchecked")
  @Override
  public Iterator<E> descendingIterator() {
    return new BackwardIterator(this);
  }

  /**
   * Unlinks n if it is still in the deque; used by the iterators' remove().
   */
  void removeNode(Node<E> n) {
    lock.lock();
    try {
      // The identity scan is what makes a stale node harmless: unlinking one twice would lower
      // count a second time.
      for (Node<E> p = first; p != null; p = p.next) {
        if (p == n) {
          unlink(p);
          return;
        }
      }
    } finally {
      lock.unlock();
    }
  }
}
