/*
 * Checks a resident ID number in three stages and returns the first error code found: shape, then
 * birth date, then the check character for 18-character numbers. Type codes other than 5 are
 * rejected before the number is looked at.
 */
package com.peldalin.selfplatform.common.utils.validator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 证件号码校验。目前支持类型 5：居民身份证（18 位带校验码，或 15 位旧号）。
 */
public class CardValidator {

	/** 证件类型：居民身份证 */
	private static final int TYPE_ID_CARD = 5;

	/** 校验通过 */
	private static final int VALID = 0;
	/** 号码为空 */
	private static final int ERROR_EMPTY = 1;
	/** 位数或字符不对 */
	private static final int ERROR_FORMAT = 2;
	/** 出生日期不对 */
	private static final int ERROR_BIRTH = 3;
	/** 校验码不对 */
	private static final int ERROR_CHECK_CODE = 4;
	/** 不支持的证件类型 */
	private static final int ERROR_TYPE = -1;

	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final char[] CHECK_CODES = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

	public CardValidator() {
	}

	/**
	 * @return 0 表示有效，其它值为错误码；null 不会抛异常
	 */
	public int validate(String number, int type) {
		if (type != TYPE_ID_CARD) {
			return ERROR_TYPE;
		}
		if (number == null || number.trim().length() == 0) {
			return ERROR_EMPTY;
		}
		// Upper-casing lets a trailing lowercase x match.
		String id = number.trim().toUpperCase(Locale.US);
		String birth;
		if (id.matches("\\d{17}[0-9X]")) {
			birth = id.substring(6, 14);
		} else if (id.matches("\\d{15}")) {
			birth = "19" + id.substring(6, 12);
		} else {
			return ERROR_FORMAT;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		// Non-lenient parsing rejects impossible dates such as month 13 instead of rolling them
		// over. A birth date later than now is also an error.
		format.setLenient(false);
		try {
			Date date = format.parse(birth);
			if (date.after(new Date())) {
				return ERROR_BIRTH;
			}
		} catch (ParseException e) {
			return ERROR_BIRTH;
		}
		// Fifteen-digit numbers have no check character, so they pass once the date is valid.
		if (id.length() == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				// The pattern guarantees the first 17 characters are digits. For example,
				// seventeen 1s give a weighted sum of 100; 100 % 11 = 1, and CHECK_CODES[1] is
				// '0'.
				sum += (id.charAt(i) - '0') * WEIGHTS[i];
			}
			if (CHECK_CODES[sum % 11] != id.charAt(17)) {
				return ERROR_CHECK_CODE;
			}
		}
		return VALID;
	}
}
