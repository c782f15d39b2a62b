/*
 * Preference page with a single directory field that sets where firmware is downloaded, stored
 * under PREF_USER_FIRMWARE_DOWNLOAD_DIR in the plugin's preference store. The page and
 * getFirmwareDownloadDir read that same store. initDefaults, called by the preference initializer,
 * seeds the key with the plugin's default firmware location, so readers get that location until
 * the user saves another value. Field values reach the store when the page's OK runs, through the
 * field editor page's own storing.
 */
package fr.ac6.mcu.ide.ui.properties;

import fr.ac6.mcu.ide.MCUIdePlugin;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class MCUPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage, IPropertyChangeListener {

	/**
	 * The page, getFirmwareDownloadDir and initDefaults all share this key, so values saved under
	 * another key would no longer be read.
	 */
	public static final String PREF_USER_FIRMWARE_DOWNLOAD_DIR = "SystemWorkbench.userFirmwareDownloadLocation"; //$NON-NLS-1$
	
	public static final String PAGE_DESCRIPTION = "General settings for System Workbench"; //$NON-NLS-1$
	private static final String DOWNLOAD_DIRECTORY_LABEL = "Download directory"; //$NON-NLS-1$
	private static final String DOWNLOAD_DIRECTORY_NOTE = "Select the location where the firmware will be downloaded."; //$NON-NLS-1$
	private static final String DOWNLOAD_DIRECTORY_NOT_VALID = "Value must not be empty and must be a valid path."; //$NON-NLS-1$
	
	/**
	 * This field is static, so it holds the editor of whichever page instance ran
	 * createFieldEditors last.
	 */
	private static MCUDirectoryFieldEditor downloadDirEditor;

	/**
	 * Basic Constructor for the MCU preference page.
	 */
	public MCUPreferencePage() {
		super(GRID);
		setPreferenceStore(MCUIdePlugin.getDefault().getPreferenceStore());
		setDescription(PAGE_DESCRIPTION);
	}

	@Override
	protected void createFieldEditors() {
		
		Composite p = getFieldEditorParent();
		
		// Create download location field editor
		downloadDirEditor = new MCUDirectoryFieldEditor(PREF_USER_FIRMWARE_DOWNLOAD_DIR, DOWNLOAD_DIRECTORY_LABEL, p);
		// With empty text rejected and checks on every key stroke, the field reports
		// DOWNLOAD_DIRECTORY_NOT_VALID and marks itself invalid as soon as the text becomes empty
		// or is rejected by the editor.
		downloadDirEditor.setEmptyStringAllowed(false);
		downloadDirEditor.setValidateStrategy(StringFieldEditor.VALIDATE_ON_KEY_STROKE);
		downloadDirEditor.setErrorMessage(DOWNLOAD_DIRECTORY_NOT_VALID);
		addField(downloadDirEditor);
		
		// Add notes
		addNote(p, DOWNLOAD_DIRECTORY_NOTE);
		
	}
	
	public static String getFirmwareDownloadDir() {
		return MCUIdePlugin.getDefault().getPreferenceStore().getString(PREF_USER_FIRMWARE_DOWNLOAD_DIR);
	}
	
	public static void initDefaults(IPreferenceStore prefs) {
		prefs.setDefault(PREF_USER_FIRMWARE_DOWNLOAD_DIR, MCUIdePlugin.getDefaultFirmwareDirectoryLocation());
	}
	
	
	@Override
	public void init(IWorkbench workbench) {}
	
	private void addNote (Composite p, String noteMessage) {
		Composite noteControl = createNoteComposite(JFaceResources.getDialogFont(),
				p, "Note", noteMessage); //$NON-NLS-1$
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        // The note spans three grid columns, so it runs the full width below the field, with a
        // 5-pixel gap above it.
        gd.horizontalSpan = 3;
        gd.verticalIndent = 5;
        noteControl.setLayoutData(gd);
	}
	
	protected Composite createNoteComposite(Font font, Composite composite, String title, String message) {
		Composite messageComposite =  super.createNoteComposite(font, composite, title, message);
		// Allow text label to be resized and update layout (avoid having to enlarge the preference window manually)
		Control[] children = messageComposite.getChildren();
		// The check expects the superclass to build a title label followed by a message label;
		// with any other set of children the note is returned unchanged. The 500-pixel width hint
		// lets the message wrap instead of widening the dialog.
		if(children.length == 2 && children[1] instanceof Label) {
			Label messageLabel = (Label)children[1];
	        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
	        gd.widthHint = 500;
	        messageLabel.setLayoutData(gd);
		}		
		return messageComposite;
	}

	@Override
	public boolean performOk() {
		return super.performOk();
	}
	
}
