/*
 * Stand-in for Utils of the outside library br.com.javatools, which no registry serves:
 * a small working replacement holding only the members this project calls.
 */
package br.com.javatools;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Utils
{
	private static String lastError = null;

	public static boolean isNullOrEmpty(String s)
	{
		return s == null || s.length() == 0;
	}

	public static boolean isNullOrEmpty(String[] s)
	{
		return s == null || s.length == 0;
	}

	public static int TryParseInt(String s)
	{
		try
		{
			return Integer.parseInt(s);
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	public static ResultSet executeQuery(Connection con, String sql)
	{
		try
		{
			return con.createStatement().executeQuery(sql);
		}
		catch (SQLException e)
		{
			lastError = e.getMessage();
			return null;
		}
	}

	public static boolean execute(Connection con, String sql)
	{
		try (Statement st = con.createStatement())
		{
			st.execute(sql);
			return true;
		}
		catch (SQLException e)
		{
			lastError = e.getMessage();
			return false;
		}
	}

	public static String GetLastError()
	{
		return lastError;
	}

	// Closes the ResultSet and its Statement; the connection stays open for its caller
	public static void closeAndFreeResultSet(ResultSet rs)
	{
		if (rs == null)
			return;
		try
		{
			Statement st = rs.getStatement();
			rs.close();
			if (st != null)
				st.close();
		}
		catch (SQLException e)
		{
			lastError = e.getMessage();
		}
	}
}
