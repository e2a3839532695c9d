/*
 * Pulls one element's text out of a line-per-element server reply by plain string search, with no
 * XML parsing.
 */
package com.belrevex;

import java.util.ArrayList;

public class WizSafeParser {

	/**
	 * Reads an element from the server's reply, which is written one element a line.
	 *
	 * @param lines : the reply's lines
	 * @param tag : the opening tag, such as "<RESULT_CD>"
	 * @return : the text between the tag and its closing tag, or null when no line holds the tag
	 */
	public static String xmlParser_String(ArrayList<String> lines, String tag) {
		// The closing tag is the opening tag with "/" inserted after its first character, so
		// "<RESULT_CD>" gives "</RESULT_CD>".
		String endTag = "</" + tag.substring(1);
		for (String line : lines) {
			int start = line.indexOf(tag);
			int end = line.indexOf(endTag);
			// Only a line holding both tags counts, and the first such line wins; for
			// "<RESULT_CD>1</RESULT_CD>" start is 0 and end is 12, so the text is the single
			// character from 11 to 12, "1".
			if (start >= 0 && end >= start + tag.length()) {
				return line.substring(start + tag.length(), end);
			}
		}
		return null;
	}
}
