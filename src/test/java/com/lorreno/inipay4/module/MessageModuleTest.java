/*
 * Checks MessageModule.parseMessage on header lines and on '&' forms: each field splits at its
 * first delimiter, while empty fields and fields without the delimiter are dropped.
 */
package com.lorreno.inipay4.module;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorreno.inipay4.util.INIdata;

import org.junit.jupiter.api.Test;

class MessageModuleTest {

	@Test
	void parsesHeaderLinesSkippingEmptyOnesAndKeepingColonsInValues() {
		INIdata data = new MessageModule().parseMessage(
				"ResultCode: 00\r\n\r\nURL: http://shop.example:8080/done\r\nResultMsg: [0000] [OK]\r\n", "\r\n", ":");
		assertEquals(3, data.size());
		assertEquals("00", data.getData("ResultCode"));
		assertEquals("http://shop.example:8080/done", data.getData("URL"));
		assertEquals("[0000] [OK]", data.getData("ResultMsg"));
	}

	@Test
	void parsesAnAmpersandForm() {
		INIdata data = new MessageModule().parseMessage("a=1&&MerchantKeySerialNo=12&b=x=y", "&", "=");
		assertEquals(3, data.size());
		assertEquals("1", data.getData("a"));
		assertEquals("12", data.getData("MerchantKeySerialNo"));
		assertEquals("x=y", data.getData("b"));
	}

	@Test
	void skipsAFieldWithoutItsDelimiter() {
		// giftwrap has no '=' and is skipped, leaving 2 fields.
		INIdata data = new MessageModule().parseMessage("a=1&giftwrap&b=2", "&", "=");
		assertEquals(2, data.size());
		assertEquals("2", data.getData("b"));
	}
}
