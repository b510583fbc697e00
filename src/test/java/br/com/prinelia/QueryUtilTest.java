/*
 * Tests QueryUtil against a database reached through a Hikari pool: the statement text the builder
 * writes, the readers with and without a caller's connection, statements run for real, and
 * failures. The @BeforeAll fills Cliente with two rows, Ana and Bia, that the reader tests count
 * on, so the test that adds id 3 deletes it again. activeConnections reads the private static pool
 * field to check that each helper gives its connection back.
 */
package br.com.prinelia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

import com.zaxxer.hikari.HikariDataSource;

class QueryUtilTest
{
	/**
	 * Ordering by id fixes the row order that the expected texts and maps depend on.
	 */
	private static final String ROWS = "SELECT id, nome FROM Cliente ORDER BY id";

	private static String text(QueryUtil q)
	{
		// Collapses runs of whitespace to one space, so comparisons ignore how the builder spaces
		// and breaks its text.
		return q.sql().replaceAll("\\s+", " ");
	}

	private static int activeConnections()
	{
		// Reads the private static field named ds by reflection, so renaming it or changing its
		// type breaks every connection check.
		return ((HikariDataSource) ReflectionTestUtils.getField(QueryUtil.class, "ds")).getHikariPoolMXBean().getActiveConnections();
	}

	@BeforeAll
	static void fillTable() throws Exception
	{
		assertTrue(QueryUtil.execute("CREATE TABLE Cliente (id INT, nome VARCHAR(20))"));
		assertTrue(QueryUtil.execute(QueryUtil.getInstance()
			.insert("Cliente", new String[] { "id", "nome" }, new String[] { "1", "'Ana'" }).sql()));
		// The second row goes through a caller's connection to cover the execute overload that
		// takes one; the test frees it itself.
		Connection con = QueryUtil.getConnection();
		assertTrue(QueryUtil.execute(QueryUtil.getInstance().insert("Cliente").addField("id").addField("nome")
			.values().addValue("2").addValue("Bia", true).sql(), con));
		QueryUtil.closeAndFreeConnection(con);
	}

	@Test
	void mainPrintsTheSixSampleStatements()
	{
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// System.out is captured and restored in finally, so a failing main cannot leave later
		// output redirected.
		System.setOut(new PrintStream(buffer, true));
		try
		{
			QueryUtil.main(new String[0]);
		}
		finally
		{
			System.setOut(out);
		}
		// Splits on any line break; the third of the six lines is not checked.
		String[] lines = buffer.toString().trim().split("\\R");
		assertEquals(6, lines.length);
		assertTrue(lines[0].startsWith("SELECT TOP 1 (SELECT Descricao FROM Servicos"));
		assertTrue(lines[1].endsWith("WHERE id > 1 GROUP BY nome ORDER BY nome"));
		assertEquals("INSERT INTO TabTeste(ID,NOME) VALUES (1,'joao')", lines[3]);
		// Raw main output is not normalized, hence the double space after the table name.
		assertTrue(lines[4].startsWith("UPDATE TabTEste  SET nome = joao,endereco = enddddd"));
		assertTrue(lines[5].startsWith("DELETE FROM tab_teste"));
	}

	@Test
	void builderWritesTheStatements()
	{
		QueryUtil q = QueryUtil.getInstance();
		// top(5) lands right after SELECT although it is called later, and the true flag quotes b
		// as 'b'.
		assertEquals("SELECT TOP 5 a,b FROM t WHERE x = 1 AND y = 'b' OR z > 2",
			text(q.select("a").addField("b").top(5).from("t").where("x", "=", "1").and("y", "=", "b", true).or("z", ">", "2")));
		q.clear();
		assertEquals("", q.sql());
		// on with one column joins that column on both sides; with two, the first belongs to the
		// from table t and the second to the joined table.
		assertEquals("SELECT a FROM t INNER JOIN u ON t.id = u.id INNER JOIN v ON t.id = v.t_id",
			text(q.select(new String[] { "a" }).from("t").inner("u").on("id").inner("v").on("id", "t_id")));
		q.clear();
		// Repeated groupBy and orderBy calls are joined with commas, and the direction is passed
		// as plain text.
		assertEquals("SELECT a FROM t GROUP BY a,b ORDER BY a desc,b",
			text(q.select("a").from("t").groupBy("a").groupBy("b").orderBy("a", "desc").orderBy("b")));
		q.clear();
		assertEquals("INSERT INTO t(a,b) VALUES (1,'x')", text(q.insert("t", new String[] { "a", "b" }, new String[] { "1", "'x'" })));
		q.clear();
		// Both insert forms give the same text; here addValue with true adds the quotes.
		assertEquals("INSERT INTO t(a,b) VALUES (1,'x')", text(q.insert("t").addField("a").addField("b").values().addValue("1").addValue("x", true)));
		q.clear();
		assertEquals("UPDATE t SET nome = 'joao',id = 2 WHERE id = 1", text(q.update("t").set("nome", "joao", true).set("id", "2").where("id", "=", "1")));
		q.clear();
		assertEquals("DELETE FROM t WHERE id = 1", text(q.delete("t").where("id", "=", "1")));
		q.clear();
		// union(true) writes UNION ALL, and append adds raw text whose outer spaces text()
		// collapses.
		assertEquals("SELECT a FROM t UNION ALL SELECT b FROM u", text(q.select("a").from("t").union(true).append(" SELECT b FROM u ")));
		q.clear();
		// After union the builder takes a second select with its own top.
		assertEquals("SELECT a FROM t UNION SELECT TOP 1 b FROM u", text(q.select("a").from("t").union(false).select("b").top(1).from("u")));
	}

	@Test
	void readersGiveTheRowsWithAndWithoutAConnection() throws Exception
	{
		// Keys come back upper case and every value is a string, even the INT id.
		String json = "[{\"ID\":\"1\",\"NOME\":\"Ana\"},{\"ID\":\"2\",\"NOME\":\"Bia\"}]";
		List<Object> maps = List.of(Map.of("ID", "1", "NOME", "Ana"), Map.of("ID", "2", "NOME", "Bia"));
		// getDBData joins the values of the rows with a comma and a space.
		assertEquals("Ana, Bia", QueryUtil.getDBData("SELECT nome FROM Cliente ORDER BY id"));
		// Each column value is followed by a semicolon and each row by a bar.
		assertEquals("1;Ana;|2;Bia;|", QueryUtil.getDBDataAsText(ROWS));
		assertEquals(json, QueryUtil.getDBDataAsJSON(ROWS));
		// Quotes and backslashes inside values are escaped in the JSON.
		assertEquals("[{\"X\":\"a\\\"b\\\\c\"}]", QueryUtil.getDBDataAsJSON("SELECT 'a\"b\\c' AS x"));
		assertEquals(maps, QueryUtil.map(ROWS));
		ResultSet rs = QueryUtil.executeSQL(ROWS);
		assertTrue(rs.next());
		assertEquals("Ana", rs.getString("nome"));
		// Without a caller's connection, closing the ResultSet must also give back the connection
		// the helper took, which the zero active count checks.
		QueryUtil.closeAndFreeResultSet(rs);
		assertEquals(0, activeConnections());

		Connection con = QueryUtil.getConnection();
		try
		{
			assertEquals("Ana, Bia", QueryUtil.getDBData("SELECT nome FROM Cliente ORDER BY id", con));
			assertEquals("1;Ana;|2;Bia;|", QueryUtil.getDBDataAsText(ROWS, con));
			assertEquals(json, QueryUtil.getDBDataAsJSON(ROWS, con));
			assertEquals(maps, QueryUtil.map(ROWS, con));
			rs = QueryUtil.executeSQL(ROWS, con);
			assertTrue(rs.next() && rs.next());
			assertEquals("Bia", rs.getString("nome"));
			QueryUtil.closeAndFreeResultSet(rs);
			// With a caller's connection, closing the ResultSet leaves that connection open for
			// the caller to free.
			assertTrue(rs.isClosed());
			assertFalse(con.isClosed());
		}
		finally
		{
			QueryUtil.closeAndFreeConnection(con);
		}

		// A connection that fails is retried on a fresh one, which is given back
		con.close();
		assertEquals("Ana, Bia", QueryUtil.getDBData("SELECT nome FROM Cliente ORDER BY id", con));
		rs = QueryUtil.executeSQL(ROWS, con);
		assertTrue(rs.next());
		assertEquals("Ana", rs.getString("nome"));
		QueryUtil.closeAndFreeResultSet(rs);
		// The fresh connection is given back even though the caller passed its own.
		assertEquals(0, activeConnections());
	}

	@Test
	void builderStatementsRunOnTheDatabase() throws Exception
	{
		QueryUtil q = QueryUtil.getInstance();
		// Of the non-empty names, descending order with top 1 leaves only Bia.
		assertEquals("[{\"NOME\":\"Bia\"}]", QueryUtil.getDBDataAsJSON(q.select("nome").top(1).from("Cliente")
			.where("ISNULL(nome, '')", "<>", "", true).groupBy("nome").orderBy("nome", "desc").sql()));
		q.clear();
		assertTrue(QueryUtil.execute(q.insert("Cliente", new String[] { "id", "nome" }, new String[] { "3", "'Caio'" }).sql()));
		q.clear();
		assertTrue(QueryUtil.execute(q.update("Cliente").set("nome", "Davi", true).where("id", "=", "3").sql()));
		// After the update the row holds the quoted new name.
		assertEquals("Davi", QueryUtil.getDBData("SELECT nome FROM Cliente WHERE id = 3"));
		q.clear();
		assertTrue(QueryUtil.execute(q.delete("Cliente").where("id", "=", "3").sql()));
		// A query with no rows gives an empty string, whereas a failing one gives null.
		assertEquals("", QueryUtil.getDBData("SELECT nome FROM Cliente WHERE id = 3"));
	}

	@Test
	void badStatementsFail() throws Exception
	{
		// execute reports failure as false and keeps the database message, which names the bad
		// word.
		assertFalse(QueryUtil.execute("SELEC nome FROM Cliente"));
		assertTrue(QueryUtil.getLastError().contains("SELEC"));
		String bad = "SELECT nome FROM SemTabela";
		// Every reader returns null on failure rather than empty output, and no connection stays
		// taken.
		assertNull(QueryUtil.getDBData(bad));
		assertNull(QueryUtil.getDBDataAsText(bad));
		assertNull(QueryUtil.getDBDataAsJSON(bad));
		assertNull(QueryUtil.map(bad));
		assertNull(QueryUtil.executeSQL(bad));
		assertEquals(0, activeConnections());
	}
}
