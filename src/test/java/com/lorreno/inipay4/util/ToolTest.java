/*
 * Checks that Tool.getDateString formats the current time in the Asia/Seoul zone, whatever the
 * JVM's default zone is.
 */
package com.lorreno.inipay4.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class ToolTest {

	@Test
	void dateStringsAreInKoreanTimeWhateverTheServersZone() {
		SimpleDateFormat seoul = new SimpleDateFormat("yyyyMMddHH");
		seoul.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
		assertEquals(seoul.format(new Date()), Tool.getDateString("yyyyMMddHH"));
	}
}
