/*
 * Pins the date, phone and password helpers that the screens use. Each test feeds fixed inputs and
 * compares the exact result, so a change in a helper's format or rules fails here.
 */
package com.app.skzq.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;

/** The rules of the app's helpers that the screens rest on. */
public class UtilRulesTest {

	@Test
	public void dayBeforeAndAfterCrossMonthsYearsAndLeapDays() {
		// 2024 is a leap year, so the day before March 1 is February 29.
		assertEquals("2024-02-29", DateFormatUtils.getDayBefore("2024-03-01"));
		assertEquals("2024-01-01", DateFormatUtils.getDayAfter("2023-12-31"));
		// Input that cannot be parsed gives an empty string, not an exception.
		assertEquals("", DateFormatUtils.getDayAfter("not a date"));
	}

	@Test
	public void datesCompareByDayAndLoseTheirTime() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		assertTrue(DateFormatUtils.dateEquals(f.parse("2024-05-01 00:10"), f.parse("2024-05-01 23:50")));
		assertFalse(DateFormatUtils.dateEquals(f.parse("2024-05-01 23:50"), f.parse("2024-05-02 00:10")));
		// getFormatDate keeps the day and sets the time to midnight.
		assertEquals(f.parse("2024-05-01 00:00"), DateFormatUtils.getFormatDate(f.parse("2024-05-01 18:45")));
		assertEquals("05-01 18:45", DateFormatUtils.getDateAndTime(f.parse("2024-05-01 18:45")));
	}

	@Test
	public void phoneNumbersAreElevenDigitsOnKnownPrefixes() {
		assertTrue(PhoneNumberValidator.isPhoneNumber("13800138000"));
		assertTrue(PhoneNumberValidator.isPhoneNumber("18912345678"));
		// Eleven digits, but the 12 prefix is refused. The next two checks refuse ten and twelve
		// digits.
		assertFalse(PhoneNumberValidator.isPhoneNumber("12800138000"));
		assertFalse(PhoneNumberValidator.isPhoneNumber("1380013800"));
		assertFalse(PhoneNumberValidator.isPhoneNumber("138001380001"));
	}

	@Test
	public void passwordSignIsSaltedUpperCaseMd5() {
		// Pins the exact digest, so any change to how md5Sign builds its input or output fails
		// here.
		assertEquals("1E7547A8FA2DDAF9EED5317C56A1E527", Md5Utils.md5Sign("123456"));
	}
}
