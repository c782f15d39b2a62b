package fr.ac6.mcu.ide.ui.properties;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;

import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.widgets.Composite;

/**
 * Directory field editor accepting a folder that does not exist yet: the firmware download
 * creates it.
 */
public class MCUDirectoryFieldEditor extends DirectoryFieldEditor {

	/**
	 * Built step by step so that the validate strategy set by the page's owner (key stroke) is
	 * the one in force when the text control is created.
	 */
	public MCUDirectoryFieldEditor(String name, String labelText, Composite parent) {
		init(name, labelText);
		setChangeButtonText(JFaceResources.getString("openBrowse")); //$NON-NLS-1$
		setValidateStrategy(VALIDATE_ON_KEY_STROKE);
		createControl(parent);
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
			// Rejects text that no path can be built from on this platform, such as a NUL
			// character.
			Paths.get(path);
		} catch (InvalidPathException e) {
			return false;
		}

		File dir = new File(path);
		// Relative paths and existing files are rejected; a folder that does not exist yet is
		// accepted.
		return dir.isAbsolute() && (!dir.exists() || dir.isDirectory());
	}
}
