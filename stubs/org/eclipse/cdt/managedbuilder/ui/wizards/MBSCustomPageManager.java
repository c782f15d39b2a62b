// Stand-in for Eclipse CDT (not served by any reachable registry): only what fr.ac6.mcu.ide calls.
package org.eclipse.cdt.managedbuilder.ui.wizards;

import java.util.HashMap;

/**
 * Properties published by the custom wizard pages, per page id.
 */
public class MBSCustomPageManager {

	private static HashMap<String, HashMap<String, Object>> pageProperties = new HashMap<String, HashMap<String, Object>>();

	public static void addPageProperty(String pageId, String key, Object value) {
		pageProperties.computeIfAbsent(pageId, k -> new HashMap<String, Object>()).put(key, value);
	}

	/**
	 * Returns the property of the page, or null.
	 */
	public static Object getPageProperty(String pageId, String key) {
		HashMap<String, Object> properties = pageProperties.get(pageId);
		return properties == null ? null : properties.get(key);
	}
}
