package com.zalvovia.pay.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TypeUtilTest {

	@Test
	public void bankCardNumberNeedsItsLuhnCheckDigit() {
		assertTrue(TypeUtil.yzBankid("6222020200012345670"));
		assertFalse(TypeUtil.yzBankid("6222020200012345674"));
		assertFalse(TypeUtil.yzBankid("622202020001234567a"));
		assertFalse(TypeUtil.yzBankid(""));
	}
}
