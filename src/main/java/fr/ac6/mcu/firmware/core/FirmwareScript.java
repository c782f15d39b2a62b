/*
 * Parses a firmware populate script in its constructor and keeps the components it declares. Every
 * "component" element in the document becomes a Component holding its name, its user flag, and its
 * "directory" and "subScript" entries in document order. Callers then read the file and the
 * component list.
 */
package fr.ac6.mcu.firmware.core;

import fr.ac6.mcu.firmware.core.script.Component;
import fr.ac6.mcu.firmware.core.script.SDirectory;
import fr.ac6.mcu.firmware.core.script.SSubScript;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The populate script of a firmware: the components that can be copied from it into a project.<br>
 * Format: &lt;firmwareScript&gt;&lt;component name="FatFs" user="true"&gt;&lt;directory src="..."/&gt;&lt;subScript src="..."/&gt;&lt;/component&gt;&lt;/firmwareScript&gt;
 */
public class FirmwareScript {
	public static String ELEMENT_NAME = "firmwareScript";

	private File file;
	private ArrayList<Component> listComponents;

	/**
	 * Parse the script file
	 */
	public FirmwareScript(File file) throws ParserConfigurationException, SAXException, IOException {
		this.file = file;
		listComponents = new ArrayList<Component>();
		// getElementsByTagName searches all descendants, so component elements are collected at
		// any depth, not only directly under the root.
		NodeList components = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
				.getElementsByTagName(Component.ELEMENT_NAME);
		for (int i = 0; i < components.getLength(); i++) {
			Element element = (Element) components.item(i);
			Component component = new Component(element.getAttribute(Component.NAME),
					Boolean.parseBoolean(element.getAttribute(Component.USER)));
			// Also a descendant search, so directory elements anywhere inside the component are
			// collected; a missing src attribute becomes "".
			NodeList directories = element.getElementsByTagName(SDirectory.ELEMENT_NAME);
			for (int j = 0; j < directories.getLength(); j++) {
				component.getListSDirectories().add(new SDirectory(((Element) directories.item(j)).getAttribute(SDirectory.SRC)));
			}
			NodeList subScripts = element.getElementsByTagName(SSubScript.ELEMENT_NAME);
			for (int j = 0; j < subScripts.getLength(); j++) {
				component.getListSSubScripts().add(new SSubScript(((Element) subScripts.item(j)).getAttribute(SSubScript.SRC)));
			}
			listComponents.add(component);
		}
	}

	public File getFile() {
		return file;
	}

	public List<Component> getListComponents() {
		// Returns the live list, so changes made by a caller show up in this object.
		return listComponents;
	}
}
