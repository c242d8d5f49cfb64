package com.pelnonix.android.gas.exception;

/**
 * An exception thrown when no location is available.
 */
public class NoLocationException extends Exception {
	/**
	 * Fixed serial version so serialized forms stay compatible.
	 */
	private static final long serialVersionUID = 1L;
}
