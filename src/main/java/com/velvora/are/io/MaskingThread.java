package com.velvora.are.io;

class MaskingThread extends Thread {
	private volatile boolean stop = true;
	private char echochar = '*';

	/**
	 * Begin masking until asked to stop.
	 */
	public void run() {

		int priority = Thread.currentThread().getPriority();
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

		try {
			// While stop is true the loop keeps masking; stopMasking sets it to false.
			while (stop) {
				// "\010" is a backspace, so each pass overwrites the last typed character with
				// echochar.
				System.out.print("\010" + echochar);
				try {
					// attempt masking at this rate
					Thread.sleep(1);
				} catch (InterruptedException iex) {
					// Re-set the interrupt flag so code after this thread can still see it.
					Thread.currentThread().interrupt();
					return;
				}
			}
		} finally { // restore the original priority
			Thread.currentThread().setPriority(priority);
		}
	}

	/**
	 * Instruct the thread to stop masking.
	 */
	public void stopMasking() {
		this.stop = false;
	}
}
