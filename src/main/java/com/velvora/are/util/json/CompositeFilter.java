/*
 * Combines element filters with logical AND. An element passes only if every held filter accepts
 * it, checked in list order and stopping at the first rejection.
 */
package com.velvora.are.util.json;

import com.velvora.are.lang.Element;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * 同时对多个过滤器做符合检查
 * 
 *
 */

public class CompositeFilter implements ElementFilter,Predicate {
	
	private List<ElementFilter> filters = new ArrayList<>();
	
	public CompositeFilter(List<ElementFilter> initFilters) {
		if(initFilters!=null){
			filters.addAll(initFilters);
		}
	}

	public  CompositeFilter(ElementFilter... initFilters) {
		if(initFilters!=null){
			for(ElementFilter f:initFilters){
				filters.add(f);
			}
		}
	}
	
	public CompositeFilter() {
	
	}
	
	public CompositeFilter add(ElementFilter f){
		filters.add(f);
		return this;	
	}
	
	public List<ElementFilter> getFilters() {
		// Returns the live backing list, so changes made through it alter later checks.
		return filters;
	}

	@Override
	public boolean accept(Element e) {
		// Starts true, so an empty filter list accepts every element.
		boolean b = true;
		for(ElementFilter f:filters){
			if(!(b = f.accept(e)))
				break;
		}	
		return b;
	}


	@Override
	public boolean test(Object t) {
		// A non-Element argument, including null, fails without consulting any filter.
		return t instanceof Element && accept((Element)t);
	}

}
