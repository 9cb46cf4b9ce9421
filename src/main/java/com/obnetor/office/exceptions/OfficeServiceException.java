/*
 * Checked wrapper that OfficeService throws for its failures, keeping the underlying cause.
 */
package com.obnetor.office.exceptions;

public class OfficeServiceException extends Exception {

	public OfficeServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
