/*
 * Yields random doubles in [0.0, 1.0), each one advancing the inherited draw count.
 */
package com.velvora.are.dpx.pcm.producer.simple;

import com.velvora.are.A3Exception;

public class RandomDoubleProducer extends RandomNumberProducer< Double > {

	public Double next() throws A3Exception {
		double result = rand.nextDouble(); i++;
		return result;
	}

}
