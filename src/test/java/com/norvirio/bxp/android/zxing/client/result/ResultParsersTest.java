/*
 * Checks two barcode result parsers on accepted and rejected text: ISBNResultParser on EAN-13
 * digits and URLTOResultParser on URLTO: strings. Rejected input gives null, not an exception.
 */
package com.norvirio.bxp.android.zxing.client.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.norvirio.bxp.android.zxing.BarcodeFormat;
import com.norvirio.bxp.android.zxing.Result;

import org.junit.Test;

public class ResultParsersTest {

	@Test
	public void isbnIsAThirteenDigitEanStartingWith978Or979() {
		assertEquals("9787111213826", ISBNResultParser.parse(new Result("9787111213826", BarcodeFormat.EAN_13)).getISBN());
		assertEquals("9790000000001", ISBNResultParser.parse(new Result("9790000000001", BarcodeFormat.EAN_13)).getISBN());
		// The same digits in a QR code are refused, so the format is checked as well as the text.
		assertNull(ISBNResultParser.parse(new Result("9787111213826", BarcodeFormat.QR_CODE)));
		// Twelve digits, a prefix other than 978 or 979, and null text are each refused.
		assertNull(ISBNResultParser.parse(new Result("978711121382", BarcodeFormat.EAN_13)));
		assertNull(ISBNResultParser.parse(new Result("6901234567892", BarcodeFormat.EAN_13)));
		assertNull(ISBNResultParser.parse(new Result(null, BarcodeFormat.EAN_13)));
	}

	@Test
	public void urltoGivesTheUriAndTheTitleWhenThereIsOne() {
		URIParsedResult r = URLTOResultParser.parse(new Result("URLTO:Home:http://127.0.0.1/", BarcodeFormat.QR_CODE));
		assertEquals("Home", r.getTitle());
		assertEquals("http://127.0.0.1/", r.getURI());
		// The lower-case prefix is accepted too, and an empty title comes back as null.
		r = URLTOResultParser.parse(new Result("urlto::abc", BarcodeFormat.QR_CODE));
		assertNull(r.getTitle());
		assertEquals("abc", r.getURI());
		assertNull(URLTOResultParser.parse(new Result("http://127.0.0.1/", BarcodeFormat.QR_CODE)));
		// Text without a second colon can't be split into title and URI and is refused; the
		// mixed-case prefix UrlTo: is refused as well.
		assertNull(URLTOResultParser.parse(new Result("URLTO:notitle", BarcodeFormat.QR_CODE)));
		assertNull(URLTOResultParser.parse(new Result("UrlTo:a:b", BarcodeFormat.QR_CODE)));
	}
}
