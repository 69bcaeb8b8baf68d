/*
 * Produces integers from beginNumber upward by step, stopping before endNumber.
 */
package com.velvora.are.dpx.pcm.producer.simple;

import com.velvora.are.dpx.pcm.Producer;

public class SequenceProducer implements Producer< Integer > {

    private int beginNumber = 0;
    
    private int endNumber = 100;
    
    private int step = 1;
    
    /**
     * Integer.MAX_VALUE keeps hasNext false until open copies beginNumber in.
     */
    private int i = Integer.MAX_VALUE;

    
    public SequenceProducer() {
        
    }
    
    
    public void open() {
        i = beginNumber;
    }

    
    /**
     * The end is exclusive. With begin 0, end 12 and step 5 the values are 0, 5 and 10; the next
     * value, 15, fails this test.
     */
    public boolean hasNext() {
        return i<endNumber;
    }

    
    public Integer next() {
        // Returns the current value and then advances it, with no range check, so callers rely on
        // hasNext.
        Integer o = i; i+=step;
        return o;
    }

    
    public void close() {
        i = Integer.MAX_VALUE;
    }

    
    public int getBeginNumber() {
        return beginNumber;
    }


    public void setBeginNumber(int beginNumber) {
        this.beginNumber = beginNumber;
    }


    public int getEndNumber() {
        return endNumber;
    }


    public void setEndNumber(int endNumber) {
        this.endNumber = endNumber;
    }


    public int getStep() {
        return step;
    }


    public void setStep(int step) {
        this.step = step;
    }
    
}
