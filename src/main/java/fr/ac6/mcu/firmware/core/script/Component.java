package fr.ac6.mcu.firmware.core.script;

import java.util.ArrayList;

/**
 * A part of a firmware (driver, middleware ...) that can be copied into a project.<br>
 * A user component is chosen by the user, the others are always copied.
 */
public class Component {
	/**
	 * XML element and attribute names read by FirmwareScript.
	 */
	public static String ELEMENT_NAME = "component";
	public static String NAME = "name";
	public static String USER = "user";

	private String name;
	/**
	 * When false, the component is copied without the user choosing it.
	 */
	private boolean user;
	private ArrayList<SDirectory> listSDirectories;
	private ArrayList<SSubScript> listSSubScripts;

	/**
	 * Both lists start empty; FirmwareScript fills them through the getters.
	 */
	public Component(String name, boolean user) {
		this.name = name;
		this.user = user;
		listSDirectories = new ArrayList<SDirectory>();
		listSSubScripts = new ArrayList<SSubScript>();
	}

	public String getName() {
		return name;
	}

	public boolean isUser() {
		return user;
	}

	public ArrayList<SDirectory> getListSDirectories() {
		return listSDirectories;
	}

	public ArrayList<SSubScript> getListSSubScripts() {
		return listSSubScripts;
	}
}
