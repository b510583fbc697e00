/*
 * Creates a Produto table, inserts two rows with the builder's two insert styles, then prints the
 * table as JSON and the default resource bundle as text. One QueryUtil instance is reused, and
 * clear() empties its text before each new statement.
 */
import br.com.prinelia.QueryUtil;
import br.com.prinelia.ResourceUtil;
import br.com.prinelia.StringUtil;

// The README's example: the library called as a user calls it.
public class Example
{
	public static void main(String[] args) throws Exception
	{
		QueryUtil.execute("CREATE TABLE Produto (id INT, nome VARCHAR(40), preco DECIMAL(10,2))");
		QueryUtil q = QueryUtil.getInstance();
		// The array form takes ready SQL literals, so the name is quoted by hand and getMoneyValue
		// turns comma-decimal text into a dot-decimal literal, as 1.234,56 becomes 1234.56 in the
		// tests.
		QueryUtil.execute(q.insert("Produto", new String[] { "id", "nome", "preco" },
			new String[] { "1", "'Caneta'", StringUtil.getMoneyValue("2,50") }).sql());
		q.clear();
		// addValue with true quotes the value for you, so Caderno needs no quotes here.
		QueryUtil.execute(q.insert("Produto").addField("id").addField("nome").addField("preco")
			.values().addValue("2").addValue("Caderno", true).addValue(StringUtil.getMoneyValue("1.234,90")).sql());
		q.clear();
		System.out.println(QueryUtil.getDBDataAsJSON(q.select("nome").addField("preco").from("Produto").orderBy("id").sql()));
		System.out.println(ResourceUtil.bundleToString(ResourceUtil.getLang(null, null), null, null));
	}
}
