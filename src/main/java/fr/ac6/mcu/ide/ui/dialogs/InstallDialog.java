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

	private String choice = CANCEL;

	public InstallDialog(Shell parent) {
		super(parent);
	}

	/**
	 * Blocks until the user answers; returns INSTALL, NOTICE or CANCEL, never null.
	 */
	public String open() {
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
		lMsg.setText(INSTALL_MSG);
		lMsg.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true));

		Composite btnComposite = new Composite(shell, SWT.NONE);
		GridLayout btnLayout = new GridLayout();
		btnLayout.numColumns = 3;
		btnLayout.makeColumnsEqualWidth = true;
		btnComposite.setLayout(btnLayout);
		btnComposite.setLayoutData(new GridData(SWT.CENTER, SWT.BOTTOM, true, false));

		Button btnInstall = new Button(btnComposite, SWT.PUSH);
		btnInstall.setText("Run installer");
		btnInstall.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		btnInstall.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				choice = INSTALL;
				shell.dispose();
			}
		});

		Button btnNotice = new Button(btnComposite, SWT.PUSH);
		btnNotice.setText("Already installed");
		btnNotice.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		btnNotice.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				choice = NOTICE;
				shell.dispose();
			}
		});

		Button btnCancel = new Button(btnComposite, SWT.PUSH);
		btnCancel.setText("Cancel");
		btnCancel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		btnCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				choice = CANCEL;
				shell.dispose();
			}
		});

		shell.pack();
		shell.open();

		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		imgIcon.dispose();

		return choice;
	}
}
