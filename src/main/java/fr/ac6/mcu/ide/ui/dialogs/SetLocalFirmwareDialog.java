/*
 * Shows a modal window with a path field, a Browse button that opens a folder chooser, and Ok and
 * Cancel buttons, then runs its own event loop until the window is disposed. The Ok and Cancel
 * listeners store the result in firmwarePath before disposing the shell, and open returns that
 * field once the loop ends.
 */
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
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for the folder where a firmware was installed.
 */
public class SetLocalFirmwareDialog extends Dialog {

	private static final String PAGE_TITLE = "Firmware location";

	/**
	 * Kept between open calls on one instance: closing by the window's close box returns whatever
	 * an earlier Ok stored, and "" on first use.
	 */
	private String firmwarePath = "";

	public SetLocalFirmwareDialog(Shell parent) {
		super(parent);
	}

	/**
	 * Blocks until the user answers; returns the chosen folder, or "" when cancelled.
	 */
	public String open() {
		Shell parent = getParent();
		Display display = parent.getDisplay();

		// APPLICATION_MODAL blocks input to the application's other windows while this one is
		// open.
		final Shell shell = new Shell(parent, SWT.TITLE | SWT.CLOSE | SWT.BORDER
				| SWT.APPLICATION_MODAL | SWT.RESIZE);
		shell.setText(PAGE_TITLE);

		// Created for this window and disposed after the loop, as SWT images hold system resources
		// until disposed.
		Image imgIcon = MCUIdePlugin.getImageDescriptor("icons/openstm32_icon_16.png").createImage();
		shell.setImage(imgIcon);

		GridLayout mainlayout = new GridLayout();
		mainlayout.marginHeight = 10;
		mainlayout.marginWidth = 10;
		// Two columns: the label and the button row span both, leaving the text field and Browse
		// side by side.
		mainlayout.numColumns = 2;
		shell.setLayout(mainlayout);

		Label lPath = new Label(shell, SWT.NONE);
		lPath.setText("Select the folder where the firmware has been installed :");
		lPath.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 2, 1));

		final Text textPath = new Text(shell, SWT.BORDER);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.widthHint = 350;
		textPath.setLayoutData(gd);

		Button bBrowse = new Button(shell, SWT.PUSH);
		bBrowse.setText("Browse");
		bBrowse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(shell);
				dialog.setText("Select firmware folder");
				// The chooser starts at the typed path; a null result (chooser cancelled) leaves
				// the text unchanged.
				dialog.setFilterPath(textPath.getText());

				String dirpath = dialog.open();

				if (dirpath != null) {
					textPath.setText(dirpath);
				}
			}
		});

		Composite btnComposite = new Composite(shell, SWT.NONE);
		GridLayout btnLayout = new GridLayout();
		btnLayout.numColumns = 2;
		btnLayout.makeColumnsEqualWidth = true;
		btnComposite.setLayout(btnLayout);
		btnComposite.setLayoutData(new GridData(SWT.CENTER, SWT.BOTTOM, true, false, 2, 1));

		Button btnOk = new Button(btnComposite, SWT.PUSH);
		btnOk.setText("Ok");
		btnOk.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		btnOk.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The text must be read before dispose, since the Text control is disposed with
				// the shell.
				firmwarePath = textPath.getText().trim();
				shell.dispose();
			}
		});

		Button btnCancel = new Button(btnComposite, SWT.PUSH);
		btnCancel.setText("Cancel");
		btnCancel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		btnCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				firmwarePath = "";
				shell.dispose();
			}
		});

		shell.pack();
		shell.open();

		// open blocks here; readAndDispatch returns false when no event is waiting, and sleep then
		// waits for the next one.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		imgIcon.dispose();

		return firmwarePath;
	}
}
