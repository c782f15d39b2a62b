package fr.ac6.mcu.ide.ui.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks what to do with a firmware shipped as a Windows installer.
 */
public class InstallDialog extends Dialog {

	private static final String INSTALL = "install";
	private static final String NOTICE = "notice";
	private static final String CANCEL = "cancel";

	private static final String PAGE_TITLE = "Install firmware";

	private static final String INSTALL_MSG = "This firmware is delivered as a Windows installer.\n"
			+ "Run the installer now and then select the folder where it installed the firmware,\n"
			+ "or, if the firmware is already installed, just select its folder.";

	public InstallDialog(Shell parent) {
		super(parent);
	}

	/**
	 * Blocks until the user answers; returns INSTALL, NOTICE or CANCEL (also when the window is
	 * closed), never null.
	 */
	public String open() {
		// The default button index 2 is Cancel, so pressing Enter does not start the installer.
		int answer = new MessageDialog(getParent(), PAGE_TITLE, null, INSTALL_MSG, MessageDialog.QUESTION, 2, "Run installer",
				"Already installed", "Cancel").open();
		// Button order fixes the mapping: 0 is install, 1 is notice, anything else, including
		// closing the window, is cancel.
		return answer == 0 ? INSTALL : answer == 1 ? NOTICE : CANCEL;
	}
}
