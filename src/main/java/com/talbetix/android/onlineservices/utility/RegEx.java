package com.talbetix.android.onlineservices.utility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Regular-expression checks of user input.
 */
public class RegEx {

	/**
	 * @return true if email is a well-formed email address, false if it is null or malformed
	 */
	public static boolean validateEmail(String email) {
		if (email == null) {
			return false;
		}
		boolean isValid = false;

		// The top-level domain must be two letters or one of the listed names, so an address
		// ending in a longer unlisted domain is rejected.
		String expression = "^[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?\\.)+(?:[A-Za-z]{2}|com|org|net|edu|gov|mil|biz|pro|tel|int|info|mobi|name|aero|asia|jobs|museum)$";
		CharSequence inputStr = email;

		// CASE_INSENSITIVE lets the listed top-level names match in any case, such as "COM"; the
		// character classes already allow both cases.
		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		// matches() needs the whole input to match, so text before or after an address fails.
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}
}
