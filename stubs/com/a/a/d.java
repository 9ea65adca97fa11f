package com.a.a;

/**
 * Stand-in for the unchecked parse exception of an outside XML rule parser (see a_2).
 */
public class d extends RuntimeException {
	public d(String message) {
		super(message);
	}
}
