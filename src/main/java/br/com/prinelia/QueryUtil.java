/*
 * Static JDBC helpers fill missing connection settings from the "Global" resource bundle and lend
 * connections from a HikariCP pool built from a properties file. They run SQL and return the rows
 * as comma-joined text, ';'/'|' text, a JSON array string, a list of sorted maps or a cached row
 * set. The String-only overloads borrow a pooled connection and close it afterwards only when
 * auto-commit is on; the Connection overloads leave the caller's connection open. Instances
 * separately act as a fluent SQL text builder whose clauses collect in separate buffers and are
 * joined by sql().
 */
package br.com.prinelia;

import br.com.javatools.Utils;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

import org.apache.log4j.Logger;

/**
 * Static fields are shared by every caller in the JVM, while the builder fields further down
 * belong to one instance.
 */
public class QueryUtil {
	private static Logger logger = Logger.getLogger(QueryUtil.class);
	/**
	 * getConnection fills driver, urlBanco, usuarioBanco and senhaBanco from the bundle when they
	 * are empty; the pool itself is configured only from hikari.properties.
	 */
	public static String driver = null;
	public static String urlBanco = null;
	public static String urlGE = null;
	public static String usuarioBanco = null;
	public static String senhaBanco = null;
	/**
	 * Set on failure by the text, JSON, map, executeSQL and execute helpers; getDBData leaves it
	 * untouched.
	 */
	public static String lastError = null;
	public static Connection conexao = null;
	/**
	 * Created lazily, and rebuilt when it is closed or after getConnection discards it.
	 */
	private static HikariDataSource ds = null;
	/**
	 * Returns a fresh builder on every call, so builder state is never shared between callers.
	 */
	public static QueryUtil getInstance() {
		return new QueryUtil();
	}
	
	public static Connection getConnection() throws Exception {
		try {
			if (StringUtil.isNullOrEmpty(driver)) {
				driver = ResourceUtil.bundleToString(
						ResourceUtil.getBundle("Global"), "driver", null);
			}
			if (StringUtil.isNullOrEmpty(urlBanco)) {
				urlBanco = ResourceUtil.bundleToString(
						ResourceUtil.getBundle("Global"), "connection", null);
			}
			if (StringUtil.isNullOrEmpty(usuarioBanco)) {
				usuarioBanco = ResourceUtil.bundleToString(
						ResourceUtil.getBundle("Global"), "user", null);
			}
			if (StringUtil.isNullOrEmpty(senhaBanco)) {
				senhaBanco = ResourceUtil.bundleToString(
						ResourceUtil.getBundle("Global"), "password", null);
			}
			// Retry; on the last failed attempt the pool is discarded so the next call rebuilds it
			int nt = 0;
			// nt takes the values 0 to 3, so there are four attempts before the exception escapes.
			while (true) {
				try {
					if (ds == null || ds.isClosed()) {
						HikariConfig config = new HikariConfig("/resources/hikari.properties");
						ds = new HikariDataSource(config);
					}
					return ds.getConnection();
				} catch (Exception e) {
					e.printStackTrace();
					// The pool is torn down only on the fourth failure, and errors from shutdown
					// or close are ignored so that ds is still nulled.
					if (nt == 3 && ds != null) {
						try {
							ds.shutdown();
							ds.close();
						} catch (Exception e1) {}
						ds = null;
					}
					if (nt >= 3) {
						throw e;
					}
					nt++;
				}
			}
		} catch(Exception e) {
			// Bundle lookup failures also land here: each one is printed, logged through HttpUtil,
			// and then the calling thread waits one second before the exception is rethrown, with
			// any interrupt swallowed.
			e.printStackTrace();
			HttpUtil.log(e.toString());
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ie) {}
			throw e;
		}
	}

	public static Logger getLogger() {
		return logger;
	}

	public static void setLogger(Logger logger) {
		QueryUtil.logger = logger;
	}
	
	public static String getDriver() {
		return driver;
	}

	public static void setDriver(String driver) {
		QueryUtil.driver = driver;
	}

	public static String getUrlBanco() {
		return urlBanco;
	}

	public static void setUrlBanco(String urlBanco) {
		QueryUtil.urlBanco = urlBanco;
	}

	public static String getUrlGE() {
		return urlGE;
	}

	public static void setUrlGE(String urlGE) {
		QueryUtil.urlGE = urlGE;
	}

	public static String getUsuarioBanco() {
		return usuarioBanco;
	}

	public static void setUsuarioBanco(String usuarioBanco) {
		QueryUtil.usuarioBanco = usuarioBanco;
	}

	public static String getSenhaBanco() {
		return senhaBanco;
	}

	public static void setSenhaBanco(String senhaBanco) {
		QueryUtil.senhaBanco = senhaBanco;
	}

	public static String getLastError() {
		return lastError;
	}

	public static void setLastError(String lastError) {
		QueryUtil.lastError = lastError;
	}
	
	/**
	 * A connection whose auto-commit is off is left open after the query.
	 */
	public static String getDBData(String sql) throws Exception {
		Connection con = null;
		try {
			con = getConnection();
			return getDBData(sql, con);
		} finally {
			if (con!=null && con.getAutoCommit()) {
				con.close();
			}
		}
	}
	
	/**
	 * Joins the first column of every row with ", ", so rows A and B give "A, B". Any exception,
	 * including one from a null fallback result, restarts the loop; after four failed tries it
	 * returns null.
	 */
	public static String getDBData(String sql, Connection con)
			throws SQLException {
		int nt = 0;
		String data = null;
		while (true) {
			try {
				ResultSet rs = Utils.executeQuery(con, sql);
				if (rs == null) {
					HttpUtil.log(Utils.GetLastError());
					// When Utils.executeQuery returns null, the statement is rerun once on a new
					// pooled connection and its cached rows are read instead.
					rs = executeOnFreshConnection(sql);
				}
				data = "";
				while (rs.next()) {
					data = data + rs.getString(1) + ", ";
				}
				if (data.endsWith(", ")) {
					data = data.substring(0, data.length() - 2);
				}
				Utils.closeAndFreeResultSet(rs);
				// A single row holding SQL NULL yields the text "null", which is turned into the
				// empty string like a result with no rows.
				if (Utils.isNullOrEmpty(data) || data.equals("null")) {
					data = StringUtil.EmptyString;
				}
				return data;
			} catch (Exception e) {
				e.printStackTrace();
				if (nt >= 3) {
					return null;
				} else {
					nt++;
				}
			}
		}
	}
	
	public static String getDBDataAsText(String sql) throws Exception {
		Connection con = null;
		try {
			con = getConnection();
			return getDBDataAsText(sql, con);
		} finally {
			if (con!=null && con.getAutoCommit()) {
				con.close();
			}
		}
	}
	
	/**
	 * Every value is followed by ";" and every row by "|", so rows (1,a) and (2,b) give
	 * "1;a;|2;b;|". Values are read by column name, so under JDBC two columns sharing a name both
	 * yield the first one's value.
	 */
	public static String getDBDataAsText(String sql, Connection con) throws SQLException {
		int nt = 0;
		String data = null;
		while (true) {
			try {
				ResultSet rs = Utils.executeQuery(con, sql);
				if (rs == null) {
					HttpUtil.log(Utils.GetLastError());
					rs = executeOnFreshConnection(sql);
				}
				data = "";
				while (rs.next()) {
					ResultSetMetaData meta = rs.getMetaData();
					for (int i = 0; i < meta.getColumnCount(); i++) {
						data += rs.getString(meta.getColumnName(i+1)) + ";";
					}
					data += "|";
				}
				Utils.closeAndFreeResultSet(rs);
				if (Utils.isNullOrEmpty(data) || data.equals("null")) {
					data = StringUtil.EmptyString;
				}
				return data;
			} catch (Exception e) {
				e.printStackTrace();
				if (nt >= 3) {
					// Only the last of the four failures is recorded in lastError.
					setLastError(e.getMessage());
					return null;
				} else {
					nt++;
				}
			}
		}
	}
	
	public static String getDBDataAsJSON(String sql) throws Exception {
		Connection con = null;
		try {
			con = getConnection();
			return getDBDataAsJSON(sql, con);
		} finally {
			if (con!=null && con.getAutoCommit()) {
				con.close();
			}
		}
	}
	
	/**
	 * Builds a JSON array with one object per row, in which every value is a string and null or
	 * empty values become "". A row id=1, name=Ann gives [{"id":"1","name":"Ann"}], and no rows
	 * gives "[]". Only the values pass through escapeJSON; column names are written as given.
	 */
	public static String getDBDataAsJSON(String sql, Connection con) throws SQLException {
		int nt = 0;
		while (true) {
			try {
				ResultSet rs = Utils.executeQuery(con, sql);
				if (rs == null) {
					HttpUtil.log(Utils.GetLastError());
					rs = executeOnFreshConnection(sql);
				}
			    StringBuffer sb = new StringBuffer();
			    sb.append("[");
			    if (rs.next()) {
				    while (true) {
						ResultSetMetaData meta = rs.getMetaData();
						String[] fields = new String[meta.getColumnCount()];
						String[] values = new String[meta.getColumnCount()];
						sb.append("{");
						for (int i = 0; i < meta.getColumnCount(); i++) {
							fields[i] = meta.getColumnName(i+1);
							values[i] = rs.getString(meta.getColumnName(i+1));
							sb.append("\"" + fields[i] + "\"" + ":" + "\"" + 
									(StringUtil.isNullOrEmpty(values[i]) ? "" : StringUtil.escapeJSON(values[i])) 
									+ "\"" + (i+1 < meta.getColumnCount() ? "," : ""));
						}
						// This call both moves to the next row and tells whether the object just
						// written is the last one, which decides between "}" and "},".
						if (!rs.next()) {
							sb.append("}");
							break;
						}
						sb.append("},");
				    }
			    }
				sb.append("]");
				Utils.closeAndFreeResultSet(rs);
				return sb.toString();
			} catch (Exception e) {
				e.printStackTrace();
				if (nt >= 3) {
					setLastError(e.getMessage());
					return null;
				} else {
					nt++;
				}
			}
		}
	}
	
	public static List<Object> map(String sql) throws Exception {
		Connection con = null;
		try {
			con = getConnection();
			return map(sql, con);
		} finally {
			if (con!=null && con.getAutoCommit()) {
				con.close();
			}
		}
	}
	
	/**
	 * Each row becomes a TreeMap keyed by column name, so keys come out in alphabetical order and
	 * duplicate names collapse to one entry. Null or empty values become "". No rows gives an
	 * empty list; four failures give null.
	 */
	public static List<Object> map(String sql, Connection con) throws SQLException {
		int nt = 0;
		while (true) {
			try {
				ResultSet rs = Utils.executeQuery(con, sql);
				if (rs == null) {
					HttpUtil.log(Utils.GetLastError());
					rs = executeOnFreshConnection(sql);
				}
				List<Object> results = new ArrayList<Object>();
			    if (rs.next()) {
				    do {
					    SortedMap<String, String> data = new TreeMap<String, String>();
						ResultSetMetaData meta = rs.getMetaData();
						String[] fields = new String[meta.getColumnCount()];
						String[] values = new String[meta.getColumnCount()];
						for (int i = 0; i < meta.getColumnCount(); i++) {
							fields[i] = meta.getColumnName(i+1);
							values[i] = rs.getString(meta.getColumnName(i+1));
							data.put(fields[i], (StringUtil.isNullOrEmpty(values[i]) ? "" : values[i]));
						}
						results.add(data);
				    } while (rs.next());
			    }
				Utils.closeAndFreeResultSet(rs);
				return results;
			} catch (Exception e) {
				e.printStackTrace();
				if (nt >= 3) {
					setLastError(e.getMessage());
					return null;
				} else {
					nt++;
				}
			}
		}
	}
	
	/**
	 * The rows are copied into a CachedRowSet before the borrowed connection is closed, so the
	 * caller can still read them; a null result stays null.
	 */
	public static ResultSet executeSQL(String sql) throws Exception {
		Connection con = null;
		try {
			con = getConnection();
			return cached(executeSQL(sql, con));
		} finally {
			if (con!=null && con.getAutoCommit()) {
				con.close();
			}
		}
	}
	
	/**
	 * Makes a single attempt. On success the result is live on con, and the caller must read it
	 * before closing that connection; the fallback path returns already-cached rows.
	 */
	public static ResultSet executeSQL(String sql, Connection con) throws SQLException {
		try {				
			ResultSet rs = Utils.executeQuery(con, sql);
			if (rs == null) {
				HttpUtil.log(Utils.GetLastError());
				rs = executeOnFreshConnection(sql);
			}
			return rs;
		} catch (Exception e) {	
			e.printStackTrace();
			// Combines the exception message with the last error reported by Utils, separated by
			// ";".
			lastError = e.getMessage() + ";" + Utils.GetLastError();
			return null;
		}
	}
	
	// Runs the query once more on a fresh pooled connection, which is given back once its rows are copied
	private static ResultSet executeOnFreshConnection(String sql) throws Exception {
		Connection con = getConnection();
		try {
			// A null result from this second try passes through cached unchanged, so callers may
			// still receive null.
			return cached(Utils.executeQuery(con, sql));
		} finally {
			con.close();
		}
	}
	
	// Copies the rows so that they outlive the connection that read them
	private static ResultSet cached(ResultSet rs) throws SQLException {
		if (rs == null) {
			return null;
		}
		// populate reads every row into memory, and only afterwards is the source result set
		// released.
		CachedRowSet crs = RowSetProvider.newFactory().createCachedRowSet();
		crs.populate(rs);
		Utils.closeAndFreeResultSet(rs);
		return crs;
	}
	
	public static boolean execute(String sql) throws Exception {
		Connection con = null;
		try {
			con = getConnection();	
			return execute(sql, con);
		} finally {
			if (con!=null && con.getAutoCommit()) {
				con.close();
			}
		}
	}
	
	/**
	 * Returns whatever Utils.execute reports; on false or on an exception, lastError is refreshed.
	 */
	public static boolean execute(String sql, Connection con) {
		try {
			boolean ret = Utils.execute(con, sql);
			if (!ret) {
				lastError = Utils.GetLastError();
			}
			return ret;
		} catch (Exception e) {	
			e.printStackTrace();
			lastError = e.getMessage() + ";" + Utils.GetLastError();
			return false;
		}
	}
	
	/**
	 * Any exception from close, including one caused by a null argument, is swallowed.
	 */
	public static void closeAndFreeConnection(Connection con){
		try {
			con.close();
			con = null;
		} catch (Exception e) {}
	}
	
	public static void closeAndFreeResultSet(ResultSet rs){
		Utils.closeAndFreeResultSet(rs);
	}
	
	/**
	 * Holds the statement head: SELECT list, INSERT columns and values, UPDATE or DELETE target
	 * and SET list; FROM, JOIN, WHERE and GROUP/ORDER text live in their own buffers.
	 */
	private StringBuilder sql = new StringBuilder();
	private StringBuilder from = new StringBuilder();
	private StringBuilder inner = new StringBuilder();
	private StringBuilder where = new StringBuilder();
	/**
	 * Start offset in sql of the current UNION branch; select and top look only at the text after
	 * it.
	 */
	private int lastPart = 0;
	
	/**
	 * If the current branch does not yet start with SELECT, any text already there (for example
	 * from addField) is moved behind a new "SELECT ". Thus addField("a").select("b") gives "SELECT
	 * a,b,", and sql() later drops the trailing comma.
	 */
	public QueryUtil select(String field) {
		if (!sql.substring(lastPart).trim().startsWith("SELECT")) {
			String str = sql.substring(lastPart).trim();
			sql.setLength(lastPart);
			sql.append("\nSELECT " + str);
		}
		sql.append(field+",");
		return this;
	}
	
	public QueryUtil select(String[] fields) {
		if (!sql.substring(lastPart).trim().startsWith("SELECT")) {
			String str = sql.substring(lastPart).trim();
			sql.setLength(lastPart);
			sql.append("\nSELECT " + str);
		}
		for (int i = 0; i < fields.length; i++) {
			sql.append(fields[i]+",");
		}
		return this;
	}
	
	/**
	 * Inserts "TOP n " right after the first "SELECT " of the current branch, adding the keyword
	 * if it is missing. "SELECT a," becomes "SELECT TOP 1 a,", so top may be called after select
	 * or from.
	 */
	public QueryUtil top(int regs) {
		if (sql.indexOf("SELECT", lastPart) == -1) {
			sql.append("\nSELECT ");
		}
		sql.insert(sql.indexOf("SELECT ", lastPart)+7, "TOP "+regs+" ");
		return this;
	}
	
	/**
	 * Makes sql() add a closing ")", because sql() drops the last character of the head. That
	 * character is the ")" written by the array form of insert, or the comma after the last
	 * addValue.
	 */
	private boolean isInsert = false;
	
	/**
	 * The "INSERT INTO" keyword is written once per builder. Fields and values are written
	 * verbatim and joined with commas.
	 */
	public QueryUtil insert(String table, String[] fields, String[] values) {
		if (sql.indexOf("INSERT INTO") == -1) {
			sql.append("\nINSERT INTO ");
		}
		sql.append(table+"(");
		for (int i = 0; i < fields.length; i++) {
			if (i > 0) {
				sql.append(",");
			}
			sql.append(fields[i]);
		}
		sql.append(")");
		sql.append(" VALUES (");
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sql.append(",");
			}
			sql.append(values[i]);
		}
		sql.append(")");
		isInsert = true;
		return this;
	}
	
	/**
	 * Opens the column list only; add columns with addField, then call values() and add values
	 * with addValue.
	 */
	public QueryUtil insert(String table) {
		if (sql.indexOf("INSERT INTO") == -1) {
			sql.append("\nINSERT INTO ");
		}
		sql.append(table+"(");
		isInsert = true;
		return this;
	}
	
	/**
	 * Overwrites the trailing comma of the last addField with ")". If no field was added, the "("
	 * itself is overwritten.
	 */
	public QueryUtil values() {
		sql.setCharAt(sql.length() - 1, ')');
		sql.append(" VALUES (");
		return this;
	}
	
	/**
	 * The keyword is added once per builder, and the table is followed by a space so that set()
	 * can follow.
	 */
	public QueryUtil update(String table) {
		if (sql.indexOf("UPDATE") == -1) {
			sql.append("\nUPDATE ");
		}
		sql.append(table+" ");
		return this;
	}
	
	public QueryUtil delete(String table) {
		if (sql.indexOf("DELETE") == -1) {
			sql.append("\nDELETE FROM ");
		}
		sql.append(table+" ");
		return this;
	}
	
	public QueryUtil addField(String field) {
		sql.append(field+",");
		return this;
	}
	
	public QueryUtil addValue(String value) {
		sql.append(value+",");
		return this;
	}
	
	public QueryUtil addValue(String value, boolean withQuotes) {
		sql.append((withQuotes ? "'" : "") + value + (withQuotes ? "'" : "") + ",");
		return this;
	}
	
	/**
	 * " SET " is added before the first assignment only. Each assignment ends in a comma that
	 * sql() trims, and the value is pasted as given.
	 */
	public QueryUtil set(String field, String value) {
		if (sql.indexOf(" SET ") == -1) {
			sql.append(" SET ");
		}
		sql.append(field + " = " + value + ",");
		return this;
	}
	
	/**
	 * withQuotes only wraps the value in single quotes; nothing inside it is escaped.
	 */
	public QueryUtil set(String field, String value, boolean withQuotes) {
		return set(field, (withQuotes ? "'" : "") + value + 
				(withQuotes ? "'" : ""));
	}
	
	private String fromTable = null;
	/**
	 * Tables are comma-separated, and fromTable keeps the latest one as the left side of on().
	 */
	public QueryUtil from(String table) {
		if (from.indexOf("FROM") == -1) {
			from.append("\nFROM ");
		}
		from.append(table+",");
		fromTable = table;
		return this;
	}
	
	private String innerTable = null;
	/**
	 * innerTable keeps the latest joined table as the right side of on().
	 */
	public QueryUtil inner(String table) {
		inner.append("\nINNER JOIN ");
		inner.append(table);
		innerTable = table;
		return this;
	}
	
	/**
	 * After from("A").inner("B"), on("id") writes "ON A.id = B.id".
	 */
	public QueryUtil on(String field) {
		inner.append("\nON "+fromTable+"."+field+" = "+innerTable+"."+field);
		return this;
	}
	
	public QueryUtil on(String field, String field2) {
		inner.append("\nON "+fromTable+"."+field+" = "+innerTable+"."+field2);
		return this;
	}
	
	private StringBuilder groupby = new StringBuilder();
	/**
	 * ORDER BY text shares this buffer, so groupBy must be called before orderBy for GROUP BY to
	 * come first.
	 */
	public QueryUtil groupBy(String field) {
		if (groupby.indexOf("GROUP ") == -1) {
			groupby.append("\nGROUP BY ");
		}
		groupby.append(field+",");
		return this;
	}
	
	public QueryUtil orderBy(String field) {
		if (groupby.indexOf("ORDER BY ") == -1) {
			// Turns the GROUP BY trailing comma into a space, because sql() trims only the final
			// character of the buffer.
			if (groupby.length() > 0) groupby.setCharAt(groupby.length() - 1, ' ');
			groupby.append("\nORDER BY ");
		}
		groupby.append(field+",");
		return this;
	}
	
	public QueryUtil orderBy(String field, String sortOrder) {
		if (groupby.indexOf("ORDER BY ") == -1) {
			if (groupby.length() > 0) groupby.setCharAt(groupby.length() - 1, ' ');
			groupby.append("\nORDER BY ");
		}
		groupby.append(field+(sortOrder!=null?" "+sortOrder:"")+",");
		return this;
	}
	
	/**
	 * Flattens the current query with sql(), resets every buffer, and stores the flat text plus
	 * cmd as the new head.
	 */
	public QueryUtil append(String cmd) {
		String str = sql();
		clear();
		sql.append(str+cmd);
		return this;
	}
	
	public QueryUtil where(String field, String operator, String expression) {
		return where(field, operator, expression, false);
	}
	
	/**
	 * "WHERE " is written only by the first call in a build.
	 */
	public QueryUtil where(String field, String operator, String expression, boolean withQuotes) {
		if (where.indexOf("WHERE ") == -1) {
			where.append("\nWHERE ");
		}
		where.append(field+" "+operator+" "+(withQuotes ? "'" : "")+expression+(withQuotes ? "'" : ""));
		return this;
	}
	
	public QueryUtil and(String field, String operator, String expression) {
		return and(field, operator, expression, false);
	}
	
	/**
	 * Appends " AND ..." with no keyword of its own, so where() must come first.
	 */
	public QueryUtil and(String field, String operator, String expression, boolean withQuotes) {
		where.append(" AND "+field+" "+operator+" "+(withQuotes ? "'" : "")+expression+(withQuotes ? "'" : ""));
		return this;
	}
	
	public QueryUtil or(String field, String operator, String expression) {
		return or(field, operator, expression, false);
	}
	
	public QueryUtil or(String field, String operator, String expression, boolean withQuotes) {
		where.append(" OR "+field+" "+operator+" "+(withQuotes ? "'" : "")+expression+(withQuotes ? "'" : ""));
		return this;
	}
	
	/**
	 * fromTable and innerTable are not reset and keep their last values.
	 */
	public void clear() {
		sql.setLength(0);
		from.setLength(0);
		inner.setLength(0);
		where.setLength(0);
		groupby.setLength(0);
		isInsert = false;
		lastPart = 0;
	}
	
	/**
	 * Flattens the current query, adds UNION (with ALL if asked), and moves lastPart to the end so
	 * that the next select or top starts a new branch.
	 */
	public QueryUtil union(boolean all) {
		String str = sql();
		clear();
		str += " UNION "+(all?" ALL ":"");
		sql.append(str);
		lastPart = sql.length();
		return this;
	}
	
	public String sql() {
		String sqls = sql.toString();
		String froms = from.toString();
		String inners = inner.toString();
		String wheres = where.toString();
		String groupbys = groupby.toString();
		// Each buffer except inner and where loses its last character, normally a trailing comma;
		// the parts are joined by spaces and trimmed. The select, top, from, where, groupBy and
		// orderBy chain in main gives "SELECT TOP 10 nome,endereco,telefone FROM tab_cliente WHERE
		// id > 1 GROUP BY nome ORDER BY nome".
		String str = ((sqls.length()>0 ? sqls.substring(0, sqls.length()-1) : "")+
			StringUtil.SpaceString+(froms.length()>0 ? froms.substring(0, froms.length()-1) : "") +
				StringUtil.SpaceString+inners+StringUtil.SpaceString+wheres+StringUtil.SpaceString+(groupbys.length()>0 ? groupbys.substring(0, groupbys.length()-1) : "")
				).trim();
		if (isInsert) {
			str += ")";
		}
		// Every call prints the statement to standard output with its line breaks removed.
		System.out.println(str.replace("\r", "").replaceAll("\n", ""));
		return str;
	}
	
	/**
	 * Runs several sample builds, each printed by sql(), and calls clear() between them so that no
	 * buffer leaks into the next one.
	 */
	public static void main(String[] args) {
		QueryUtil q = QueryUtil.getInstance();
		// addField comes before select, and top comes after from: select moves the field behind
		// SELECT, and top still finds SELECT in the head buffer.
		q.addField("(SELECT Descricao FROM Servicos WHERE Codigo_Servico = UsuarioServicos.Codigo_Servico) Plano").
			select(new String[] {"Observacao", "Data_Atualizacao"}).
			from("UsuarioServicos").
			top(1).
			where("ComandoServico", "=", "updatepwd", true).
			and("Status", "=", "3").
			and("ISNULL(Notificado, 0)", "=", "0").
			and("Codigo_Usuario", "=", "3").
			orderBy("Data_Atualizacao", "desc").sql();
		q.clear();
		q.select("nome").
		addField("endereco").
		addField("telefone").
		top(10).
		from("tab_cliente").
		where("id", ">", "1").
		groupBy("nome").
		orderBy("nome").
		sql();
		q.clear();
		q.insert("Teste", new String[] {"Plano", "Observacao", "Data_Atualizacao"}, 
				new String[] {"1", "xxxx", "Data"}).sql();
		q.clear();
		q.insert("TabTeste").
				addField("ID").
				addField("NOME").
				values().
				addValue("1").
				addValue("joao", true).sql();
		q.clear();
		
		q.update("TabTEste").
		set("nome", "joao").
		set("endereco", "enddddd").
				where("id", "=", "1").
		sql();
		q.clear();
		
		q.delete("tab_teste").
		where("id", "=", "1").
		sql();
	}
}
