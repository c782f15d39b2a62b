// Stand-in for Eclipse CDT (not served by any reachable registry): only what fr.ac6.mcu.ide calls.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.LinkedHashMap;

import org.eclipse.cdt.managedbuilder.core.IOption;

/**
 * An option holding a value: a String, a Boolean, a String[] or, for an enumerated option, the
 * id of the selected enum.
 */
public class Option implements IOption {

	private String id;
	private Object value;
	/** Enum id to {name, command} */
	private LinkedHashMap<String, String[]> enums = new LinkedHashMap<String, String[]>();

	private Option(String id, Object value) {
		this.id = id;
		this.value = value;
	}

	/**
	 * A string option, e.g. string("fr.ac6.managedbuild.option.gnu.cross.prefix", "arm-none-eabi-").
	 */
	public static Option string(String id, String value) {
		return new Option(id, value);
	}

	/**
	 * A boolean option.
	 */
	public static Option bool(String id, boolean value) {
		return new Option(id, value);
	}

	/**
	 * A string list option.
	 */
	public static Option stringList(String id, String... values) {
		return new Option(id, values);
	}

	/**
	 * An enumerated option whose selected enum is enumId; add its enums with
	 * {@link #addEnum(String, String, String)}.
	 */
	public static Option enumerated(String id, String enumId) {
		return new Option(id, enumId);
	}

	/**
	 * Adds an enum (its id, display name and command, e.g. "-mfloat-abi=hard") and returns this
	 * option.
	 */
	public Option addEnum(String enumId, String name, String command) {
		enums.put(enumId, new String[] { name, command });
		return this;
	}

	@Override
	public String getId() {
		return id;
	}

	/**
	 * Gives the id, unlike CDT, which gives the option's own name.
	 */
	@Override
	public String getName() {
		return id;
	}

	@Override
	public Object getValue() {
		return value;
	}

	/**
	 * Another value type throws ClassCastException in this stub, unlike CDT, which throws
	 * BuildException.
	 */
	@Override
	public String getStringValue() {
		return (String) value;
	}

	@Override
	public boolean getBooleanValue() {
		return (Boolean) value;
	}

	@Override
	public String[] getStringListValue() {
		return (String[]) value;
	}

	@Override
	public String[] getBasicStringListValue() {
		return (String[]) value;
	}

	@Override
	public String getSelectedEnum() {
		return (String) value;
	}

	@Override
	public String getCommand(String id) {
		String[] e = enums.get(id);
		return e == null ? null : e[1];
	}

	@Override
	public String[] getApplicableValues() {
		String[] names = new String[enums.size()];
		int i = 0;
		for (String[] e : enums.values())
			names[i++] = e[0];
		return names;
	}

	@Override
	public String getEnumeratedId(String name) {
		for (String enumId : enums.keySet()) {
			if (enums.get(enumId)[0].equals(name))
				return enumId;
		}
		return null;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
	}

	public void setValue(boolean value) {
		this.value = value;
	}

	public void setValue(String[] value) {
		this.value = value;
	}
}
