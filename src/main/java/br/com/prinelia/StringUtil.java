/*
 * Static helpers for request and display text: parsing "name=value" lists and iterator keys,
 * comma-decimal money, dates, HTML and separator cleanup, XML and JSON built from pipe-and-colon
 * delimited text, Base64, and login derivation from an email. getLargeData is the only method that
 * keeps state, held across requests in the session attribute "dataChunck". The public static
 * fields are shared string literals.
 */
package br.com.prinelia;

import br.com.javatools.Utils;
import br.com.javatools.XMLParser;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;

public class StringUtil
{
	/**
	 * These are public and not final, so reassigning one changes it for every caller.
	 */
	public static String EmptyString = "";
	public static String SpaceString = " ";
	public static String ZeroString = "0";
	public static String NroUmString = "1";
	public static String Virgula = ",";
	public static String Ponto = ".";
	public static String PontoEVirgula = ";";
	public static String DoisPontos = ":";
	public static String Arroba = "@";
	public static String Cerquilha = "#";
	public static String Pipe = "|";
	public static String Asterisco = "*";
	public static String BarraNormal = "/";
	public static String BarraInvertida = "\\";
	public static String RowString = "row";
	public static String CellString = "cell";
	public static String OpenString = "open";
	public static String CDataStartString = "<![CDATA[";
	public static String CDataEndString = "]]>";
	public static String _XString = "_x";
	public static String _QString = "_q";
	public static String _String = "_";
	public static String _E_String = "_e_";
	public static String SpanRedStart = "<span style='color:red'>";
	public static String SpanRedEnd = "</span>";
	public static String IdString = "id";
	public static String TotalFoundString = "totalFound";

	/**
	 * Each params entry holds "name=value" pairs joined by ':', and the first pair whose name
	 * equals key (ignoring case) wins: key "Y" over {"x=1:y=2"} gives "2". A pair without '=' met
	 * before a match throws inside the loop, and the whole result becomes null.
	 */
	public static String getStringValue(String key, String[] params)
	{
		if (params == null)
			return null;
		try
		{
			for (int i = 0; i < params.length; i++)
			{
				String[] p = params[i].split("[:]");
				for (int j = 0; j < p.length; j++)
				{
					String[] pi = p[j].split("[=]");
					if (pi[0].equalsIgnoreCase(key))
						return pi[1];
				}
			}
			return null;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Consumes one iterator element per call. The element is split by the regex sep and the piece
	 * at index is returned; row-added or row-deleted markers, a split that is too short, or any
	 * error give "".
	 */
	public static String getKeyValue(Iterator item, String sep, int index)
	{
		try
		{
			String s = (String) item.next();
			if (s.indexOf("_rowsadded") != -1)
				return "";
			if (s.indexOf("_rowsdeleted") != -1)
				return "";
			return s.split(sep)[index];
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/**
	 * Works like getKeyValue, but the chosen piece loses everything up to its first underscore, so
	 * "c0_name" gives "name".
	 */
	public static String getKey(Iterator item, String sep, int index)
	{
		try
		{
			String s = (String) item.next();
			if (s.indexOf("_rowsadded") != -1)
				return "";
			if (s.indexOf("_rowsdeleted") != -1)
				return "";
			String key = s.split(sep)[index];
			int n = key.indexOf("_");
			if (n != -1)
				key = key.substring(n + 1);
			return key;
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/**
	 * Turns comma-decimal text into dot-decimal: "1.234,56" becomes "1234.56", and "NaN" or ""
	 * becomes "0". vl must not be null, since replace runs before the null test.
	 */
	public static String getMoneyValue(String vl)
	{
		vl = vl.replace(".", "");
		vl = vl.replace(",", ".");
		HttpUtil.log("valor", vl);
		if (vl != null && (vl.equals("NaN") || vl.equals("")))
			vl = StringUtil.ZeroString;
		return vl;
	}

	public static String getEmptyRow()
	{
		XMLParser parser = new XMLParser();
		int parentId = 0;
		parser.startElementWithAttributes("rows", new String[] { "parent" }, new String[] { parentId + "" });
		parser.endElement("rows");
		return parser.getXML();
	}

	/**
	 * Null or unparseable input yields 0, so a failure cannot be told apart from "0".
	 */
	public static int tryParseInt(String s)
	{
		try
		{
			return Integer.parseInt(s);
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	public static Date getDateString(String date)
	{
		try
		{
			// Input longer than 10 characters adds time fields with no separator, so a timestamp
			// must read as dd/MM/yyyyHH:mm:ss.
			SimpleDateFormat dt = new SimpleDateFormat("dd/MM/yyyy" + ((date.length() > 10) ? "HH:mm:ss" : ""));
			return dt.parse(date);
		}
		catch (Exception e)
		{
			HttpUtil.logException(e);
		}
		// Any failure, including null input, is logged and falls back to the current moment.
		return new Date();
	}

	/**
	 * Besides null or empty as judged by Utils, the trimmed placeholders "...", "null" and
	 * "undefined" also count as empty.
	 */
	public static boolean isNullOrEmpty(String s)
	{

		if (Utils.isNullOrEmpty(s))
			return true;
		if (s.trim().equals("..."))
			return true;
		if (s.trim().equals("null"))
			return true;
		if (s.trim().equals("undefined"))
			return true;

		return false;
	}

	public static String GetDateTime(Date Data, String Formato)
	{
		DateFormat dtger = new SimpleDateFormat(Formato);// Minuscula é minuto

		dtger.setCalendar(Calendar.getInstance());
		return dtger.format(Data);
	}

	public static String getXMLCell(String val)
	{
		return "<cell><![CDATA[" + val + "]]></cell>";
	}

	/**
	 * Trims, then drops a single trailing comma; null or empty input gives "".
	 */
	public static String fixEndOfStringCell(String val)
	{
		if (Utils.isNullOrEmpty(val))
			return StringUtil.EmptyString;

		val = val.trim();

		if (val.endsWith(","))
			val = val.substring(0, val.length() - 1);
		return val;
	}

	/**
	 * Keeps only the text before the first underscore, so "name_2" gives "name".
	 */
	public static String fixUnderlineString(String val)
	{
		if (Utils.isNullOrEmpty(val))
			return val;
		if (val.indexOf("_") != -1)
			val = val.split("_")[0];
		return val;
	}

	/**
	 * Only these exact tag spellings are removed, so "<br>" and tags with attributes stay. Every
	 * remaining space becomes &nbsp;.
	 */
	public static String fixHtmlBreaks(String buffer)
	{
		String ret = buffer.replace("<p>", "");
		ret = ret.replace("</p>", "");
		ret = ret.replace("<br/>", "");
		ret = ret.replace("<BR/>", "");
		ret = ret.replace("\r\n", "");
		ret = ret.replace("\n", "");
		ret = ret.replace(" ", "&nbsp;");
		return ret;
	}

	/**
	 * Assembles large text sent over several requests, using the session attribute "dataChunck" as
	 * the buffer. chunck 0 resets it, and so does any non-numeric chunck, because tryParseInt maps
	 * that to 0. A positive chunck appends data; both cases answer "false" and return "". A
	 * request with neither data nor chunck returns the buffer, as does a negative chunck that
	 * Utils.TryParseInt reads as -1.
	 */
	public static String getLargeData(HttpServletRequest request, HttpServletResponse response)
	{
		try
		{
			String data = request.getParameter("data");
			if (data != null)
			{
				// Restores the newlines and tabs that the sender encoded as "||" and "##".
				data = data.replace("||", "\n");
				data = data.replace("##", "\t");
			}

			request.getParameter("tokens");
			String chunck = request.getParameter("chunck");

			HttpUtil.log("data", data);
			HttpUtil.log("chunck", chunck);

			if (Utils.isNullOrEmpty(data) && Utils.isNullOrEmpty(chunck))
				return (String) request.getSession().getAttribute("dataChunck");
			else if (!Utils.isNullOrEmpty(chunck) && tryParseInt(chunck) >= 0)
			{
				if (tryParseInt(chunck) == 0)
				{
					request.getSession().setAttribute("dataChunck", "");
					HttpUtil.writeContent(response, "false");
					return StringUtil.EmptyString;
				}

				String dataChunck = (String) request.getSession().getAttribute("dataChunck");
				if (dataChunck == null)
					dataChunck = StringUtil.EmptyString;
				dataChunck += data;
				request.getSession().setAttribute("dataChunck", dataChunck);
				HttpUtil.writeContent(response, "false");
				return StringUtil.EmptyString;
			}

			if (!Utils.isNullOrEmpty(chunck) && Utils.TryParseInt(chunck) == -1)
				data = (String) request.getSession().getAttribute("dataChunck");

			// Text made only of Base64-alphabet bytes is decoded using the platform charset; other
			// text is returned unchanged.
			if (Base64.isArrayByteBase64(data.getBytes()))
				data = new String(Base64.decodeBase64(data.getBytes()));
			return data;
		}

		catch (IOException e)
		{
			HttpUtil.logException(e);
			return StringUtil.EmptyString;
		}

	}

	public static String fixSeparatorChar(String params)
	{
		if (Utils.isNullOrEmpty(params))
			return params;
		return params.replace("$$", "");
	}

	public static String fixParagraph(String paragraph)
	{
		paragraph = paragraph.replace("<p>", "");
		paragraph = paragraph.replace("</p>", "");
		return paragraph;
	}

	/**
	 * Replaces each ';' with "$$". fixSeparatorChar deletes "$$" markers outright rather than
	 * turning them back into ';'.
	 */
	public static String encodeSeparatorChar(String params)
	{
		if (Utils.isNullOrEmpty(params))
			return params;
		return params.replace(";", "$$");
	}

	public static boolean isInteger(String i)
	{
		try
		{
			Integer.parseInt(i);
			return true;
		}
		catch (NumberFormatException nfe)
		{
			return false;
		}
	}

	/**
	 * A failed first parse is retried with commas turned into dots, so "1,5" counts as a number
	 * but "1.234,5" does not.
	 */
	public static boolean isNumber(String i)
	{
		try
		{
			Float.parseFloat(i);
			return true;
		}
		catch (NumberFormatException nfe)
		{
			try
			{
				Float.parseFloat(i.replace(",", "."));
				return true;
			}
			catch (NumberFormatException nfe2)
			{
				return false;
			}
		}
	}

	/**
	 * Applies the same conversion as getMoneyValue and then tries BigDecimal, so "1.234,56" passes
	 * and "12a" fails. Null or empty input fails.
	 */
	public static boolean isMoney(String val)
	{
		try
		{
			if (Utils.isNullOrEmpty(val))
				return false;
			val = val.replace(".", "");
			val = val.replace(",", ".");
			new BigDecimal(val);
			return true;
		}
		catch (NumberFormatException nfe)
		{
			return false;
		}
	}

	/**
	 * Every element, the last one included, is followed by ';', so {"a","b"} gives "a;b;". Null or
	 * empty input gives null.
	 */
	public static String stringArrayToString(String[] val)
	{
		try
		{
			if (Utils.isNullOrEmpty(val))
				return null;
			String ret = "";
			for (int i = 0; i < val.length; i++)
			{
				ret += val[i] + ";";
			}
			return ret;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Both Base64 helpers convert between text and bytes with the platform default charset.
	 */
	public static String base64Encode(String data)
	{
		byte[] ret = Base64.encodeBase64(data.getBytes());
		return new String(ret);
	}

	public static String base64Decode(String data)
	{
		byte[] ret = Base64.decodeBase64(data.getBytes());
		return new String(ret);
	}

	/**
	 * Splits seconds into h:m:s with no zero padding and no wrapping of hours, so 3725 gives
	 * "1:2:5".
	 */
	public static String converteInteiroEmHora(int num)
	{
		return (num / 3600) + ":" + (num / 60) % 60 + ":" + num % 60;
	}

	/**
	 * Returns minutes since midnight. Seconds add nothing, because seconds/60 is 0 for any value
	 * from 0 to 59.
	 */
	public static int converteHoraEmInteiro(Date hora)
	{
		return hora.getHours() * 60 + hora.getMinutes() + hora.getSeconds() / 60;
	}

	public static String getXMLString(XMLParser parser)
	{
		String xml = parser.getXML();
		// Rewrites every "ISO-8859-1" in the text to "UTF-8", including the declared encoding.
		xml = xml.replace("ISO-8859-1", "UTF-8");
		return xml;
	}

	/**
	 * Strips a leading tag that starts "<p" up to the first '>', then one trailing "<br>", "<br/>"
	 * and "</p>" in that order. So "<p class='a'>hi</p>" gives "hi", but "hi<br></p>" keeps its
	 * "<br>".
	 */
	public static String trimParagraphs(String itemTexto)
	{
		if (itemTexto.startsWith("<p"))
		{
			int np = itemTexto.indexOf(">");
			itemTexto = itemTexto.substring(np + 1);
		}
		if (itemTexto.endsWith("<br>"))
		{
			itemTexto = itemTexto.substring(0, itemTexto.length() - 4);
		}
		if (itemTexto.endsWith("<br/>"))
		{
			itemTexto = itemTexto.substring(0, itemTexto.length() - 5);
		}
		if (itemTexto.endsWith("</p>"))
		{
			itemTexto = itemTexto.substring(0, itemTexto.length() - 4);
		}
		return itemTexto;
	}

	/**
	 * str names the fields, separated by ':', and only the part before the first '|' is used.
	 * values holds records separated by '|', with fields separated by ':', and each record becomes
	 * an object of quoted strings. "id:name" with "1:Ana|2:Bia" gives [{"id":"1","name":"Ana"}, a
	 * newline, then ,{"id":"2","name":"Bia"} and a newline before ']'. Any exception is logged and
	 * yields null.
	 */
	public static String toJSON(String str, String values)
	{
		try
		{

			HttpUtil.log(str);
			HttpUtil.log(values);
			StringBuffer sb = new StringBuffer();
			if (str.endsWith(";"))
				str = str.substring(0, str.length() - 1);
			// Removes every tab and space from the labels, and turns the literal texts
			// "StringUtil.Pipe" and "StringUtil.DoisPontos" back into '|' and ':'.
			String[] lines = str.replace("StringUtil.Pipe", "|").replace("StringUtil.DoisPontos", ":").replace("\t", "").replace(" ", "").replace(", ", " ").replace("+:+", ":").replace("+|", "|").split("[|]");
			String[] vals = values.split("[|]");
			String[] line = lines[0].split(":");

			sb.append("[");
			for (int i = 0; i < vals.length; i++)
			{
				String val = vals[i];
				String[] value = val.split(":");
				sb.append("{");
				for (int j = 0; j < line.length; j++)
				{
					String label = line[j];
					// A record with fewer fields than there are labels drops the comma just
					// written and closes early, so "3" under "id:name" gives {"id":"3"}.
					if (j > value.length - 1)
					{
						sb.deleteCharAt(sb.length() - 1);
						break;
					}
					// Within a value, the text "null" is erased, and "{2p}" and "{pv}" are
					// restored to ':' and ';' before escaping.
					sb.append("\"" + label + "\":\"" + escapeJSON(value[j].replace("null", "").replace("{2p}", ":").replace("{pv}", ";")) + "\"" + ((j + 1) < line.length ? "," : ""));
				}
				sb.append("}\n" + ((i + 1) < vals.length ? "," : ""));
			}
			sb.append("]");
			return sb.toString();
		}
		catch (Exception e)
		{
			HttpUtil.logException(e);
			return null;
		}
	}

	// Escapes quotes, backslashes and control characters for a JSON string value
	public static String escapeJSON(String val)
	{
		StringBuilder sb = new StringBuilder();
		for (char c : val.toCharArray())
		{
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c < 0x20)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Returns the writer's own buffer, which holds the full printed trace.
	 */
	public static StringBuffer getStackTrace(Exception ex)
	{
		StringWriter writer = new StringWriter();
		ex.printStackTrace(new PrintWriter(writer));
		return writer.getBuffer();
	}

	public static String fixLoginFromEmail(String email, String login)
	{
		for (int ntry = 0; login.length() > 32 && ntry < 5; ntry++)
		{
			if (ntry != 0)
			{
				ArrayList<String> its = new ArrayList<String>();
				Collections.addAll(its, email.replace("@", ".").split("[.]"));
				for (int i = 0; i < its.size(); i++)
				{
					if (i < ntry)
						its.remove(its.size() - 1);
				}
				login = String.join(".", its);
			}
			else
				login = email.split("@")[0] + "." + email.split("@")[1];
		}
		login = login.replace("@", ".");
		return login;
	}
}
