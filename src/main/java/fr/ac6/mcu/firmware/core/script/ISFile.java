package fr.ac6.mcu.firmware.core.script;

/**
 * An entry of a firmware script naming a path of the firmware.
 */
public interface ISFile {

	/**
	 * @return the path in the firmware, relative to its root folder, with "/" separators
	 */
	String getSrcPath();
}
