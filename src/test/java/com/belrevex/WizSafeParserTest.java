/*
 * Plain JUnit tests of WizSafeParser.xmlParser_String on a reply laid out one element a line,
 * including what a caller sees when the tag is missing.
 */
package com.belrevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;

public class WizSafeParserTest {

	private final ArrayList<String> reply = new ArrayList<>(Arrays.asList(
			"<?xml version=\"1.0\"?>", "<RESULT>", "<RESULT_CD>1</RESULT_CD>",
			"<checkIDX>12</checkIDX>", "<QuestionTitle>When is the exam?</QuestionTitle>", "</RESULT>"));

	@Test
	public void readsTheElementOfItsTagAmongTheLines() {
		assertEquals("1", WizSafeParser.xmlParser_String(reply, "<RESULT_CD>"));
		assertEquals("When is the exam?", WizSafeParser.xmlParser_String(reply, "<QuestionTitle>"));
	}

	@Test
	public void aMissingTagFailsTheCallersParse() {
		String code = WizSafeParser.xmlParser_String(reply, "<vedioPath>");
		assertNull(code);
		try {
			// Integer.parseInt of null throws NumberFormatException, which is how a caller that
			// reads a missing result code fails.
			Integer.parseInt(code);
			throw new AssertionError("parsed");
		} catch (NumberFormatException expected) {
		}
	}
}
