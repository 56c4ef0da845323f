package com.e1c.g5rt.bytes;

/**
 * Stand-in for the platform class of this name: an immutable sequence of bytes.
 */
public final class ByteString {

	private final byte[] bytes;

	public ByteString(byte[] bytes) {
		this.bytes = bytes.clone();
	}

	public byte[] toByteArray() {
		return bytes.clone();
	}

	public boolean isEmpty() {
		return bytes.length == 0;
	}
}
