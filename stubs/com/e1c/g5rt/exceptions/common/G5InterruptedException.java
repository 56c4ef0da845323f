package com.e1c.g5rt.exceptions.common;

/**
 * Stand-in for the platform exception of this name: an operation was ended by an interrupt.
 */
public class G5InterruptedException extends RuntimeException {

	public G5InterruptedException() {
		super();
	}
}
