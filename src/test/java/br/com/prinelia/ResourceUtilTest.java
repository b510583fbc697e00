/*
 * Checks ResourceUtil's bundle text, whole or filtered by page and language, its reflective call
 * of a no-argument method, and the MD5 hex of a file.
 */
package br.com.prinelia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResourceUtilTest
{
	@Test
	void bundlesAsText() throws Exception
	{
		ResourceBundle bundle = ResourceUtil.getLang(null, null);
		String all = ResourceUtil.bundleToString(bundle, null, null);
		// Entries are written as key=value followed by #.
		assertTrue(all.contains("lblAllSair=Não salvar e sair#"), all);
		assertTrue(all.contains("lblPedidoData=Data do pedido#"));

		// With page Cliente, that page's keys and the shared lblAll keys stay while other pages'
		// keys go.
		String page = ResourceUtil.bundleToString(bundle, "Cliente", null);
		assertTrue(page.contains("lblClienteNome=Nome do cliente#") && page.contains("lblAllSalvar=Salvar#"));
		assertFalse(page.contains("lblPedidoData"));

		assertEquals("lblNome=Nome#", ResourceUtil.bundleToString(ResourceUtil.getLang("BR", "ClienteForm"), "ClienteForm", "BR"));
	}

	@Test
	void execObjectMethodCallsAGetter()
	{
		assertEquals("ABC", ResourceUtil.execObjectMethod("abc", "toUpperCase"));
		// An unknown method name gives null rather than an exception.
		assertNull(ResourceUtil.execObjectMethod("abc", "getNada"));
	}

	@Test
	void geraHashIsTheMD5OfTheFile(@TempDir Path dir) throws Exception
	{
		File f = Files.write(dir.resolve("a.txt"), "arquivo 26".getBytes("UTF-8")).toFile();
		assertEquals("07d7e2c627484eed7301c0d5726dcc66", ResourceUtil.geraHash(f));
	}
}
