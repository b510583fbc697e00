/*
 * Stand-in for XMLParser of the outside library br.com.javatools, which no registry serves:
 * a small working replacement that builds the XML text in memory, with only the members this project calls.
 */
package br.com.javatools;

public class XMLParser
{
	private StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");

	public void startElementWithAttributes(String name, String[] names, String[] values)
	{
		xml.append("<" + name);
		for (int i = 0; i < names.length; i++)
		{
			xml.append(" " + names[i] + "=\"" + values[i].replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;") + "\"");
		}
		xml.append(">");
	}

	public void endElement(String name)
	{
		xml.append("</" + name + ">");
	}

	public String getXML()
	{
		return xml.toString();
	}
}
