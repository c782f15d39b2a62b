package fr.ac6.mcu.ide.ui.properties;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;

import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * Directory field editor accepting a folder that does not exist yet: the firmware download
 * creates it.
 */
public class MCUDirectoryFieldEditor extends DirectoryFieldEditor {

	public MCUDirectoryFieldEditor(String name, String labelText, Composite parent) {
		super(name, labelText, parent);
	}

	/**
	 * Valid when the text is an absolute path that is not an existing file; empty is valid only
	 * when the empty string is allowed.
	 */
	@Override
	protected boolean doCheckState() {
		String path = getTextControl().getText().trim();

		if (path.isEmpty()) {
			return isEmptyStringAllowed();
		}

		try {
			Paths.get(path);
		} catch (InvalidPathException e) {
			return false;
		}

		File dir = new File(path);
		return dir.isAbsolute() && (!dir.exists() || dir.isDirectory());
	}
}
