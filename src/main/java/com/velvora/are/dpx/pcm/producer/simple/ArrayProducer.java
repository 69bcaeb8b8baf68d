/*
 * Serves the elements of an object array in order through open, hasNext, next and close, using one
 * cursor; setArray can also build the array from a string.
 */
package com.velvora.are.dpx.pcm.producer.simple;

import com.velvora.are.ARE;
import com.velvora.are.AREException;
import com.velvora.are.dpx.pcm.Producer;
import com.velvora.are.lang.StringX;
import com.velvora.are.lang.json.Json;
import com.velvora.are.lang.json.JsonDecoder;

public class ArrayProducer implements Producer<Object> {

    private Object []  source = null;
    /**
     * Starting at Integer.MAX_VALUE keeps hasNext false until open resets the cursor to zero.
     */
    private int p = Integer.MAX_VALUE;
	
    public ArrayProducer() {
        
    }
    
    public ArrayProducer(Object []array) {
        source = array;
    }
        
    
	public void open() {
	    p = 0;
	}

	
	public boolean hasNext() {
	    return (source!=null)&&(source.length>=0)&&(p< source.length);
	}

	
	public Object next() {
	    // Returns null instead of throwing when the array is used up or absent.
	    return (hasNext())?source[p++]:null;
	}

	
	public void close() {
        p = Integer.MAX_VALUE; 	 
	}

	
    public Object []  getArray() {
        return source;
    }

    public void  setArray(Object []  array) {
        source = array;
    }
    
    /**
     * Empty input gives an empty array. Trimmed text shorter than two characters, or text in
     * neither bracket form, becomes a one-element array holding the untrimmed string.
     */
    public void  setArray(String  source) {
        if(StringX.isEmpty(source)) {
            this.source = new Object[0];
            return;
        }
        
        String src = StringX.trimAll(source); 
        if(src.length() < 2) {
            this.source = new Object[] { source };
            return;
        }
        
        //判断是否合法的JSON串
        if(( src.charAt(0)=='[' ) && (src.charAt(src.length()-1)==']')) {
            try {
                Json obj = JsonDecoder.decode(src);
                this.source = obj.valueArray(new Object[obj.size()]);
            } catch (AREException e) {
                // A decode failure is only logged, so source keeps the array it had before the
                // call.
                ARE.getLog(getClass()).error("Decode Array Error!",e);
            }
            return;
        } 
        
        //判断是否为{...}形式的数组表达式
        if(( src.charAt(0)=='{' ) && (src.charAt(src.length()-1)=='}')) {
            this.source = StringX.parseArray(src);
            return;
        }
 
        this.source = new Object[] { source };
    }
    
    
}
