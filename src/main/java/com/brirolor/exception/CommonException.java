/*
 * Unchecked exception carrying only a message string, so callers need not declare it.
 */
package com.brirolor.exception;

public class CommonException extends RuntimeException {
	public CommonException(String exceptionDes) 
	{
		super(exceptionDes);
		
	}
}
