/*
 * Loads language resource bundles and flattens a bundle into a '#'-separated key=value string,
 * filtered by form or file name. It also calls a named no-argument method by reflection and
 * computes a file's MD5 digest as hex. All members are static and share no state.
 */
package br.com.prinelia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.ResourceBundle;

public class ResourceUtil
{
	/**
	 * A null or empty idioma falls back to "BR". A tail ending in "Form" picks the bundle of that
	 * name, otherwise the language bundle is used: (null, "LoginForm") gives
	 * "resources.LoginForm", and ("EN", "x") gives "resources.Language_EN".
	 */
	public static ResourceBundle getLang(String idioma, String tail)
	{
		if (idioma == null || idioma.length() == 0)
			idioma = "BR";

		String baseName = "resources." + (tail == null || !(tail.endsWith("Form")) ?
			"Language_" + idioma
			:
			tail);
		return ResourceBundle.getBundle(baseName);
	}

	public static ResourceBundle getBundle(String idioma)
	{
		return ResourceBundle.getBundle("resources." + idioma);
	}

	/**
	 * With no filename, every entry is emitted. A filename ending in "Form" keeps keys ending in
	 * idioma (ignoring case) and cuts their last three characters. Any other filename keeps keys
	 * whose text after the third character starts with it or with "All"; the first other key that
	 * starts with it replaces everything gathered so far with its bare value and ends the scan.
	 */
	public static String bundleToString(ResourceBundle bundle, String filename, String idioma) throws UnsupportedEncodingException
	{
		String ret = "";
		Enumeration<String> keys = bundle.getKeys();
		while (keys.hasMoreElements())
		{
			String elName = keys.nextElement();
			if (filename == null)
			{
				ret += elName + "=" + bundle.getString(elName) + "#";
			}
			else
			{
				if (filename.endsWith("Form"))
				{
					if (elName.toLowerCase().endsWith(idioma.toLowerCase()))
					{
						ret += elName.substring(0, elName.length() - 3) + "=" + bundle.getString(elName) + "#";
					}
				}
				else
				{
					if (elName.substring(3).startsWith(filename) || elName.substring(3).startsWith("All"))
					{
						ret += elName + "=" + bundle.getString(elName) + "#";
					}
					else
					{
						if (elName.startsWith(filename))
						{
							ret = bundle.getString(elName);
							break;
						}
					}
				}
			}
		}

		// Reads the text's Latin-1 bytes back as UTF-8, so UTF-8 bytes that were decoded as
		// Latin-1 characters become proper characters again.
		return new String(ret.getBytes("ISO-8859-1"), "UTF-8");

	}

	/**
	 * Any failure yields null after the stack trace is printed, including a missing public
	 * no-argument method or a result that is not a String.
	 */
	public static String execObjectMethod(Object obj, String methodName)
	{
		Method thisMethod = null;

		try
		{
			Class[] paramTypes = new Class[0];
			thisMethod = obj.getClass().getMethod(methodName, paramTypes);
			return (String) thisMethod.invoke(obj, (Object[]) null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	public static String geraHash(File f) throws NoSuchAlgorithmException, FileNotFoundException
	{
		MessageDigest digest = MessageDigest.getInstance("MD5");
		InputStream input = new FileInputStream(f);
		byte[] buffer = new byte[8192];
		int len;
		String output = null;
		try
		{
			while ((len = input.read(buffer)) > 0)
			{
				digest.update(buffer, 0, len);
			}

			byte[] md5sum = digest.digest();
			// Signum 1 keeps the digest value positive, and %032x pads leading zeros, so the
			// output is always 32 lowercase hex digits.
			BigInteger bigInt = new BigInteger(1, md5sum);
			output = String.format("%032x", bigInt);
			HttpUtil.log("MD5: "+output);
		}
		catch (IOException e)
		{
			throw new RuntimeException("Não foi possivel processar o arquivo.", e);
		}
		finally
		{
			try
			{
				input.close();
			} catch (IOException e)
			{
				throw new RuntimeException("Não foi possivel fechar o arquivo", e);
			}
		}
		return output;
	}

}
