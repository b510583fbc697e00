package br.com.prinelia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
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
		assertTrue(all.contains("lblAllSair=Não salvar e sair#"), all);
		assertTrue(all.contains("lblPedidoData=Data do pedido#"));

		String page = ResourceUtil.bundleToString(bundle, "Cliente", null);
		assertTrue(page.contains("lblClienteNome=Nome do cliente#") && page.contains("lblAllSalvar=Salvar#"));
		assertFalse(page.contains("lblPedidoData"));

		assertEquals("lblNome=Nome#", ResourceUtil.bundleToString(ResourceUtil.getLang("BR", "ClienteForm"), "ClienteForm", "BR"));
	}

	@Test
	void execObjectMethodCallsAGetter()
	{
		assertEquals("ABC", ResourceUtil.execObjectMethod("abc", "toUpperCase"));
		assertNull(ResourceUtil.execObjectMethod("abc", "getNada"));
	}

	@Test
	void geraHashIsTheMD5OfTheFile(@TempDir Path dir) throws Exception
	{
		byte[] bytes = "conteúdo do arquivo".getBytes("UTF-8");
		File f = Files.write(dir.resolve("a.txt"), bytes).toFile();
		String md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(bytes)).replaceFirst("^0+", "");
		assertEquals(md5, ResourceUtil.geraHash(f));
	}
}
