package fr.ac6.mcu.ide.ui.dialogs;

import fr.ac6.mcu.ide.MCUIdePlugin;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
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

	private boolean isAccepted = false;

	public LicenseDialog(Shell parent) {
		super(parent);
	}

	/**
	 * Blocks until the user answers; true only when Accept is pressed.
	 */
	public boolean open() {
		Shell parent = getParent();
		Display display = parent.getDisplay();

		final Shell shell = new Shell(parent, SWT.TITLE | SWT.CLOSE | SWT.BORDER | SWT.APPLICATION_MODAL);
		shell.setText(PAGE_TITLE);

		Image imgIcon = MCUIdePlugin.getImageDescriptor("icons/openstm32_icon_16.png").createImage();
		shell.setImage(imgIcon);

		GridLayout mainlayout = new GridLayout();
		mainlayout.marginHeight = 10;
		mainlayout.marginWidth = 10;
		shell.setLayout(mainlayout);

		Label lMsg = new Label(shell, SWT.WRAP);
		lMsg.setText(LICENSE_MSG);
		GridData gd = new GridData(SWT.FILL, SWT.TOP, true, true);
		gd.widthHint = 450;
		lMsg.setLayoutData(gd);

		Composite btnComposite = new Composite(shell, SWT.NONE);
		GridLayout btnLayout = new GridLayout();
		btnLayout.numColumns = 2;
		btnLayout.makeColumnsEqualWidth = true;
		btnComposite.setLayout(btnLayout);
		btnComposite.setLayoutData(new GridData(SWT.CENTER, SWT.BOTTOM, true, false));

		Button btnAccept = new Button(btnComposite, SWT.PUSH);
		btnAccept.setText("Accept");
		btnAccept.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		btnAccept.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				isAccepted = true;
				shell.dispose();
			}
		});

		Button btnDecline = new Button(btnComposite, SWT.PUSH);
		btnDecline.setText("Decline");
		btnDecline.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		btnDecline.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				isAccepted = false;
				shell.dispose();
			}
		});

		// Decline is the default answer: Enter does not accept
		shell.setDefaultButton(btnDecline);

		shell.pack();
		shell.open();

		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		imgIcon.dispose();

		return isAccepted;
	}
}
