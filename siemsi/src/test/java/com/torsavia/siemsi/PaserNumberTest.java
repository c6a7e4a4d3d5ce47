/*
 * Checks that PaserNumber's shared instance turns ints into Thai digit strings and back, including
 * zero and a string holding a character outside the digits.
 */
package com.torsavia.siemsi;

import static org.junit.Assert.assertEquals;

import com.torsavia.siemsi.component.PaserNumber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaserNumberTest {

	@Test
	public void convertsBothWays() {
		PaserNumber p = PaserNumber.getInstance();
		assertEquals("๒๘", p.getThaiNumber(28));
		assertEquals("๐", p.getThaiNumber(0));
		assertEquals(28, p.getArabicNumber("๒๘"));
		// A character outside the table counts as 0, and leading zeros drop.
		assertEquals(105, p.getArabicNumber("x๑๐๕"));
	}
}
