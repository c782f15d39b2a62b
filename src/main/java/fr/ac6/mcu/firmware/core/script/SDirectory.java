package fr.ac6.mcu.firmware.core.script;

/**
 * A firmware folder that a component copies into the project.
 */
public class SDirectory implements ISFile {
	public static String ELEMENT_NAME = "directory";
	public static String SRC = "src";

	/**
	 * "" when the directory element has no src attribute.
	 */
	private String srcPath;

	public SDirectory(String srcPath) {
		this.srcPath = srcPath;
	}

	@Override
	public String getSrcPath() {
		return srcPath;
	}
}
