package com.zaldeRia.util;

/**
 * A one-shot signal between two threads: release() waits until take() has been called, then
 * clears the signal. A take() that comes first is kept, so release() then returns at once.
 */
public class Semaphore {

	private boolean signal = false;

	public synchronized void take() {
		signal = true;
		notify();
	}

	public synchronized void release() throws InterruptedException {
		while (!signal) {
			wait();
		}
		signal = false;
	}
}
