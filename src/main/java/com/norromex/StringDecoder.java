package com.norromex;

/**
 * StringTable's strings stay encoded: by the owner's rule no working decoder is written, so decode returns
 * its argument as given.
 */
final class StringDecoder {
	/**
	 * Null in gives null out; any other text comes back exactly as passed.
	 */
	static String decode(String encoded) {
		return encoded;
	}
}
