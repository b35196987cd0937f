/*
 * Runs the example's main on the sample folder with standard output captured, then checks lines it
 * prints for frames 0 and 1.
 */
package fr.m2m.hal.example;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.junit.Test;

public class ReadAcquisitionTest {

	@Test
	public void printsEachFrameOfTheSampleFolder() throws IOException {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			ReadAcquisition.main(new String[] {"example/acquisition"});
		} finally {
			// Restored in finally, so a failing main still leaves later tests printing to the real
			// output.
			System.setOut(out);
		}
		String text = printed.toString();
		assertTrue(text, text.startsWith("Frame 0: coders 0 1250 33"));
		assertTrue(text, text.contains("salvo 0 data 1 peaks (amplitude@sample): 4.0@140 invalid 11.0@142 valid"));
		assertTrue(text, text.contains("Frame 1: coders 0 1275 43"));
		assertTrue(text, text.contains("salvo 1 data 0 profile: 1240.0 1241.0"));
	}
}
