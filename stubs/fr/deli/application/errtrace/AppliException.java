/*
 * Stand-in for the application error of the outside library that the HAL calls, which is not
 * to be had here: a checked exception that reports itself on standard error.
 */
package fr.deli.application.errtrace;

public class AppliException extends Exception {

	private static final long serialVersionUID = 1L;

	public AppliException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Reports the error on standard error.
	 */
	public void process() {
		System.err.println("AppliException: " + getMessage());
	}
}
