/*
 * Yields random ints from 0 to bound minus one, each one advancing the inherited draw count.
 */
package com.velvora.are.dpx.pcm.producer.simple;

import com.velvora.are.A3Exception;

public class RandomIntegerProducer extends RandomNumberProducer< Integer > {

	private int bound = 32;
	
    public RandomIntegerProducer() {
    }
	
	public RandomIntegerProducer(int bound) {
        setBound(bound);
	}
	
	public Integer next() throws A3Exception {
		int result = rand.nextInt(bound); i++;
		return result;
	}

	public int getBound() {
		return bound;
	}

	public void setBound(int bound) {
		// A bound outside 1..32 is ignored and the previous value is kept.
		if((bound <= 0)||(bound>32)) return;
		this.bound = bound;
	}

}
