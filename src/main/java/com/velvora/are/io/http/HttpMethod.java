/*
 * Names seven HTTP request methods as enum constants.
 */
package com.velvora.are.io.http;

public enum HttpMethod 
{
	GET,
	POST,
	HEAD,
	OPTIONS,
	PUT,
	DELETE,
	TRACE;
}
