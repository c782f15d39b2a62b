package fr.ac6.mcu.ide.ui.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks the user to accept the firmware vendor's licence agreement before any download.
 */
public class LicenseDialog extends Dialog {

	private static final String PAGE_TITLE = "Firmware license agreement";

	private static final String LICENSE_MSG = "The firmware you are about to download is provided by its vendor "
			+ "under the vendor's own license agreement.\n"
			+ "You must read and accept the vendor's license agreement to download and use this firmware.\n\n"
			+ "Do you accept the vendor's license agreement?";

	public LicenseDialog(Shell parent) {
		super(parent);
	}

	/**
	 * Blocks until the user answers; true only when Accept is pressed. Decline is the default
	 * answer: Enter does not accept, and closing the window declines.
	 */
	public boolean open() {
		// Accept must stay first: only index 0 counts as acceptance, and closing the window
		// returns neither 0 nor any other button index.
		return new MessageDialog(getParent(), PAGE_TITLE, null, LICENSE_MSG, MessageDialog.QUESTION, 1, "Accept", "Decline").open() == 0;
	}
}
