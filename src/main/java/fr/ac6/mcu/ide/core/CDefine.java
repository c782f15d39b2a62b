package fr.ac6.mcu.ide.core;

/**
 * A C define (name and optional value) read from a CDefines element.
 */
public class CDefine {

	/**
	 * XML element and attribute names of a define.
	 */
	public static String ELEMENT_NAME = "CDefine";
	public static String NAME = "name";
	public static String VALUE = "value";

	private String name;
	private String value;

	/**
	 * Name and value are stored as given; nothing checks them.
	 */
	public CDefine(String name, String value) {
		setName( name );
		setValue( value );
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
