/*
 * Thin helpers that send messages and exception stack traces to this class's log4j logger and
 * write text to a servlet response.
 */
package br.com.prinelia;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class HttpUtil
{
	private static Logger logger = Logger.getLogger(HttpUtil.class);

	public static void log(String msg)
	{
		logger.info(msg);
	}

	public static void log(String name, String value)
	{
		logger.info(name + ": " + value);
	}

	public static void logException(Exception e)
	{
		// The whole stack trace text is logged at error level.
		logger.error(StringUtil.getStackTrace(e));
	}

	public static void writeContent(HttpServletResponse response, String content) throws IOException
	{
		response.getWriter().write(content);
	}
}
