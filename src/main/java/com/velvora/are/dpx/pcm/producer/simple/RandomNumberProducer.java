/*
 * Base for random-number producers: open resets the draw counter and prepares a SecureRandom,
 * hasNext allows count draws (10 by default), and subclasses implement next.
 */
package com.velvora.are.dpx.pcm.producer.simple;

import com.velvora.are.dpx.pcm.Producer;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public abstract class RandomNumberProducer< T extends Number >  implements Producer<T> {

	private int count = 10;
	
	protected int i = 0;
	
	protected SecureRandom rand = null;
	
	public void open() {
		i = 0;
        try {
        	// Init Random
			rand = SecureRandom.getInstance("SHA1PRNG");
		} catch (NoSuchAlgorithmException e) {
			rand = new SecureRandom();
			e.printStackTrace();
		}
		// Drawing a byte first makes the generator seed itself, so the clock seed then adds to
		// that state.
		rand.nextBytes(new byte[1]);
		rand.setSeed(System.currentTimeMillis());
	}

	public boolean hasNext() {
		return i<count;
	}
	
	public void close() {
        i = Integer.MAX_VALUE;
        rand = null;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
    
}
