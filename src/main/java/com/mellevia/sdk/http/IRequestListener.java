/*
 * Receives a request's outcome: a failure code and message, or the typed result.
 */
package com.mellevia.sdk.http;

public interface IRequestListener<Result> {
	
	public void failed(int code, String errorMsg);
	
	public void success(Result result);

}
