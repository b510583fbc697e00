/*
 * Tests StringUtil helpers for request parameter strings, comma-decimal numbers and money, dates,
 * XML grid pieces, HTML and separator clean-up, chunked data kept in the session, base64, JSON and
 * logins from email. Every test stands alone except largeDataInChunks, whose calls share one
 * session because the chunks build up there.
 */
package br.com.prinelia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import br.com.javatools.XMLParser;

class StringUtilTest
{
	@Test
	void requestParameterStrings()
	{
		// An entry may hold several name=value pairs joined by colons; lookup ignores case, so C
		// finds c=3, and a missing name gives null.
		String[] params = { "a=1:b=2", "c=3" };
		assertEquals("2", StringUtil.getStringValue("b", params));
		assertEquals("3", StringUtil.getStringValue("C", params));
		assertNull(StringUtil.getStringValue("d", params));
		// The key drops the text up to the underscore, so x_nome gives nome, while grid_rowsadded
		// entries give empty key and value.
		assertEquals("nome", StringUtil.getKey(List.of("x_nome=Ana").iterator(), "=", 0));
		assertEquals("Ana", StringUtil.getKeyValue(List.of("x_nome=Ana").iterator(), "=", 1));
		assertEquals("", StringUtil.getKey(List.of("grid_rowsadded=1").iterator(), "=", 0));
		assertEquals("", StringUtil.getKeyValue(List.of("grid_rowsadded=1").iterator(), "=", 1));
	}

	@Test
	void numbersAndMoney()
	{
		assertEquals("1234.56", StringUtil.getMoneyValue("1.234,56"));
		// Empty input gives 0 instead of an empty literal.
		assertEquals("0", StringUtil.getMoneyValue(""));
		assertTrue(StringUtil.isMoney("1.234,56"));
		assertFalse(StringUtil.isMoney("abc"));
		assertTrue(StringUtil.isNumber("1,5"));
		assertFalse(StringUtil.isNumber("x"));
		assertTrue(StringUtil.isInteger("12"));
		assertFalse(StringUtil.isInteger("1.5"));
		assertEquals(42, StringUtil.tryParseInt("42"));
		// Unparsable text gives 0, the same as a real zero.
		assertEquals(0, StringUtil.tryParseInt("x"));
	}

	@Test
	void datesAndTimes()
	{
		Date date = StringUtil.getDateString("25/12/2020");
		assertEquals("25/12/2020 00:00:00", StringUtil.GetDateTime(date, "dd/MM/yyyy HH:mm:ss"));
		Date dateTime = StringUtil.getDateString("25/12/2020 10:20:30");
		assertEquals("25/12/2020 10:20:30", StringUtil.GetDateTime(dateTime, "dd/MM/yyyy HH:mm:ss"));
		// Date-only text gets midnight, and unparsable text falls back to the current time.
		assertTrue(Math.abs(StringUtil.getDateString("xx").getTime() - System.currentTimeMillis()) < 5000);
		// 3725 seconds is 1 hour, 2 minutes, 5 seconds, written without zero padding.
		assertEquals("1:2:5", StringUtil.converteInteiroEmHora(3725));
		// 10:20:30 gives 10 * 60 + 20 = 620 minutes; seconds are dropped.
		assertEquals(620, StringUtil.converteHoraEmInteiro(dateTime));
	}

	@Test
	void xmlGridPieces()
	{
		assertEquals("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><rows parent=\"0\"></rows>", StringUtil.getEmptyRow());
		assertEquals("<cell><![CDATA[a]]></cell>", StringUtil.getXMLCell("a"));
		// The text starts with a UTF-8 declaration although a new XMLParser starts with
		// ISO-8859-1.
		assertTrue(StringUtil.getXMLString(new XMLParser()).startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"));
	}

	@Test
	void textAndHtmlCleanUp()
	{
		// Paragraph and break tags go and spaces become non-breaking entities.
		assertEquals("a&nbsp;b", StringUtil.fixHtmlBreaks("<p>a b</p><br/>\n"));
		assertEquals("a", StringUtil.fixParagraph("<p>a</p>"));
		assertEquals("a", StringUtil.trimParagraphs("<p class='x'>a</p>"));
		assertEquals("a", StringUtil.fixEndOfStringCell(" a, "));
		// Only the text before the underscore is kept.
		assertEquals("a", StringUtil.fixUnderlineString("a_b"));
		assertEquals("a$$b", StringUtil.encodeSeparatorChar("a;b"));
		// Semicolons are encoded as a double dollar marker, and fixSeparatorChar drops that
		// marker.
		assertEquals("ab", StringUtil.fixSeparatorChar("a$$b"));
		assertEquals("a;b;", StringUtil.stringArrayToString(new String[] { "a", "b" }));
		// Each element is followed by a semicolon; an empty array gives null.
		assertNull(StringUtil.stringArrayToString(new String[0]));
		// The text undefined counts as empty.
		assertTrue(StringUtil.isNullOrEmpty("undefined"));
		assertFalse(StringUtil.isNullOrEmpty("x"));
	}

	/**
	 * Builds a request on the shared session with data and chunck only when given, checks the
	 * response body, and returns what getLargeData returned.
	 */
	private static String largeData(MockHttpSession session, String data, String chunck, String reply) throws Exception
	{
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setSession(session);
		if (data != null)
			request.setParameter("data", data);
		if (chunck != null)
			request.setParameter("chunck", chunck);
		MockHttpServletResponse response = new MockHttpServletResponse();
		String ret = StringUtil.getLargeData(request, response);
		assertEquals(reply, response.getContentAsString());
		return ret;
	}

	@Test
	void largeDataInChunks() throws Exception
	{
		MockHttpSession session = new MockHttpSession();
		// Numbered chunks are stored and answered with false; chunk -1 writes nothing and returns
		// the joined decoded text, still available to a second -1.
		assertEquals("", largeData(session, "", "0", "false"));
		assertEquals("", largeData(session, "aGVsbG8g", "1", "false"));
		assertEquals("", largeData(session, "d29ybGQ=", "2", "false"));
		assertEquals("hello world", largeData(session, "", "-1", ""));
		assertEquals("hello world", largeData(session, null, "-1", ""));
		// Without a chunk number the data is decoded and returned at once.
		assertEquals("hi", largeData(session, "aGk=", null, ""));
	}

	@Test
	void base64JsonStackTraceAndLogin()
	{
		assertEquals("aGVsbG8=", StringUtil.base64Encode("hello"));
		assertEquals("hello", StringUtil.base64Decode("aGVsbG8="));
		// Headers are split on colons, rows on bars and fields on colons, and each object is
		// followed by a newline.
		assertEquals("[{\"a\":\"1\",\"b\":\"2\"}\n,{\"a\":\"3\",\"b\":\"4\"}\n]", StringUtil.toJSON("a:b", "1:2|3:4"));
		assertEquals("[{\"a\":\"x\\\"y\\\\z\"}\n]", StringUtil.toJSON("a", "x\"y\\z"));
		assertTrue(StringUtil.getStackTrace(new Exception("falhou")).toString().contains("falhou"));
		// The login is the local part plus the first domain label, joined by a dot.
		assertEquals("joao.silva.santos.empresa", StringUtil.fixLoginFromEmail("joao.silva.santos@empresa.exemplo.com.br", "joao.silva.santos@empresa.exemplo.com.br"));
	}
}
