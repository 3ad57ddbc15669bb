/*
 * Checked exception that carries either a fixed default message or the caller's own text, such as
 * the path of a folder that could not be made.
 */
package com.calbedor.commonframework.exception;

/**
 * Thrown when the external storage is not mounted, so the app folders cannot be made.
 */
public class NoSDCardException extends Exception {

	private static final long serialVersionUID = 1L;

	public NoSDCardException() {
		super("No SD card mounted");
	}

	public NoSDCardException(String message) {
		super(message);
	}
}
