/*
 * Checks RegEx.validateEmail against two addresses it must accept and a list of inputs it must
 * refuse, including null and the empty string.
 */
package com.talbetix.android.onlineservices.utility;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RegExTest {

	@Test
	public void validateEmailTakesAGoodAddressAndRefusesMalformedOnes() {
		assertTrue(RegEx.validateEmail("maria.lopez@example.com"));
		assertTrue(RegEx.validateEmail("o'neil+news@mail.example.co"));
		for (String bad : new String[] {null, "", "maria.lopez", "maria.lopez@", "@example.com", "maria lopez@example.com",
				"maria@@example.com", "maria.@example.com", "maria@example", "maria@example.c0m",
				// the top-level domain must be two letters or one of the listed names
				"maria@mail.example"}) {
			// Each refused input is also the assertion message, so a failing case names itself.
			assertFalse(bad, RegEx.validateEmail(bad));
		}
	}
}
