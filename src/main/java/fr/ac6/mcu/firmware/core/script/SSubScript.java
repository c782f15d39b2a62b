package fr.ac6.mcu.firmware.core.script;

/**
 * A firmware folder that a component populates through its own script.
 */
public class SSubScript implements ISFile {
	public static String ELEMENT_NAME = "subScript";
	public static String SRC = "src";

	/**
	 * "" when the subScript element has no src attribute.
	 */
	private String srcPath;

	public SSubScript(String srcPath) {
		this.srcPath = srcPath;
	}

	@Override
	public String getSrcPath() {
		return srcPath;
	}
}
