/*
 * Wraps a lock-free ConcurrentLinkedQueue, and no method here ever blocks.
 */
package util.comm;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * FIFO between the thread that receives packets and the one that reads them.
 */
public class myQueue<T> {
	private final ConcurrentLinkedQueue<T> queue = new ConcurrentLinkedQueue<T>();

	public void enqueue(T item) {
		queue.offer(item);
	}

	public T dequeue() {
		// Returns null when nothing is queued.
		return queue.poll();
	}

	public boolean isEmpty() {
		return queue.isEmpty();
	}

	public int size() {
		// Walks the whole queue to count it.
		return queue.size();
	}
}
