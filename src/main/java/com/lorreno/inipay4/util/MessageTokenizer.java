package com.lorreno.inipay4.util;

/**
 * Splits a text on a whole delimiter string ("\r\n", "&", ":"). An empty token between two
 * delimiters is returned as "".
 */
public class MessageTokenizer {

	private final String text;
	private final String delimiter;
	private int position = 0;

	public MessageTokenizer(String text, String delimiter) {
		// Null text counts as empty, so hasMoreTokens is false at once.
		this.text = (text == null) ? "" : text;
		this.delimiter = delimiter;
	}

	public boolean hasMoreTokens() {
		// After a trailing delimiter, position reaches the length, so no last empty token follows:
		// "a&" gives "a" only, while "a&&b" gives "a", "", "b".
		return position < text.length();
	}

	public String nextToken() {
		int end = text.indexOf(delimiter, position);
		if (end < 0) {
			end = text.length();
		}
		String token = text.substring(position, end);
		position = end + delimiter.length();
		return token;
	}
}
