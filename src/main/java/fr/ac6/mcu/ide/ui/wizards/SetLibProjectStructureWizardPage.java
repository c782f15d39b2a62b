package fr.ac6.mcu.ide.ui.wizards;

import fr.ac6.mcu.firmware.core.FirmwareScript;
import fr.ac6.mcu.ide.MCUIdePlugin;
import fr.ac6.mcu.ide.MCUIdeResources;
import fr.ac6.mcu.ide.core.Board;
import fr.ac6.mcu.ide.core.ITargetObject;
import fr.ac6.mcu.ide.process.internal.FirmwarePopulateEngine;
import fr.ac6.mcu.ide.process.internal.libraries.STM32FirmwareScriptScanner;
import fr.ac6.mcu.ide.ui.dialogs.LicenseDialog;
import fr.ac6.mcu.ide.utils.STM32LibUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.ui.wizards.MBSCustomPage;
import org.eclipse.cdt.managedbuilder.ui.wizards.MBSCustomPageManager;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Wizard page to select the project firmware and structure
 * <p>
 * Allows the user to choose a firmware library type and whether the drivers
 * are added as sources or as an external library.
 * </p>
 */
public class SetLibProjectStructureWizardPage extends MBSCustomPage {

	// Page ID
	public static final String PAGE_ID = "fr.ac6.mcu.ide.build.SetLibProjectStructureWizardPage";

	// Page name
	public static final String PAGE_NAME = "SetLibProjectStructureWizardPage";

	// Messages
	public static final String PAGE_TITLE = "Project Firmware configuration";
	public static final String PAGE_DESCRIPTION = "Select the project structure and firmware";

	// Properties
	public static final String EMPTY_PROJECT = "empty";
	public static final String DRIVER_LOC = "driver";
	public static final String LIST_DRIVERS = "list_drivers";
	public static final String LIST_UTILITIES = "list_utilities";

	// Download / Extract mode
	public static final String FIRMWARE_EXTRACT = "firmware_import";

	// Library types
	public static final String LIBRARY_TYPE = "lib_type";
	public static final String STD_PERIPH_LIB = "stdperiph";
	public static final String HAL_LIB = "hal";
	public static final String NO_FIRM = "no_firm";

	// Messages
	public static final String LABEL_RADIO_DRIVER_AS_SOURCES = "As sources in the application project";
	public static final String LABEL_RADIO_DRIVER_AS_STATIC = "As static external libraries";

	public static final String TOOLTIP_MSG_EXTRACT = "Original STM32  firmware package will be extracted in the workspace as a folder independent of the project. This package consists of :\n - Low level drivers : CMSIS, peripherals and Board Support Package (if an ST standard board has been chosen)\n - Middlewares\n - Examples running on board (if an ST standard board has been chosen)\nThe files needed must then manually be copied into the project in order to be compiled with the other project source files.";

	public static final String TOOLTIP_MSG_SOURCES = "Drivers will be added to the project sources and will automatically be\ncompiled with the other project source files when building the project.";
	public static final String TOOLTIP_MSG_EXT_LIB = "Drivers will be added to the project as a static external library which will\nautomatically be compiled and linked with the project source files when building the\nproject.";

	// GUI
	private Composite composite;
	private Button noFirmRadio, stdPeriphRadio, halRadio;
	private Label lFirmwareIcon, lFirmwareMsg;
	private Button btnDownloadFirmware;
	private Button extractFirmCheck;
	private Button populateFirmCheck, driverInRadio, driverOutRadio;
	private Label lSTDrivers;
	private Table tableSTDrivers;
	private Label lThirdParties;
	private Table tableThirdParties;
	private Label lIcon, lMsg;

	// Board elements
	private String boardName;
	private Board board;

	// List of libraries
	private Set<String> listSTDrivers;
	private Set<String> listThirdParties;

	// firmware File
	private String firmwareDir;

	
	/** Constructor
	 */
	public SetLibProjectStructureWizardPage() {
		// The three custom properties below are seeded here so that a project can be generated
		// with these defaults even if the page is never shown or no control is touched.
		pageID = PAGE_ID;
		listSTDrivers = new HashSet<String>();
		listThirdParties = new HashSet<String>();
		// set property values
		MBSCustomPageManager.addPageProperty(PAGE_ID, EMPTY_PROJECT, "true");
		MBSCustomPageManager.addPageProperty(PAGE_ID, FIRMWARE_EXTRACT, "false");
		MBSCustomPageManager.addPageProperty(PAGE_ID, LIBRARY_TYPE, STD_PERIPH_LIB);
		MBSCustomPageManager.addPageProperty(PAGE_ID, DRIVER_LOC, "static_lib");
	}

	@Override
	protected boolean isCustomPageComplete() {
		// Nothing on this page is mandatory, so the page never blocks the wizard from moving on or
		// finishing.
		return true;
	}

	@Override
	public boolean isPageComplete() {
		// Always complete, matching isCustomPageComplete.
		return true;
	}

	@Override
	public String getName() {
		return PAGE_NAME;
	}

	@Override
	public void createControl(Composite parent) {

		composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// The order of these calls is the top-to-bottom order of the areas on the page.
		createFirmwareArea(composite);
		createSeparator(composite);
		createDownloadFirmArea(composite);
		createSeparator(composite);
		createExtractFirmCheck(composite);
		createLibImportModeArea(composite);
		createSeparator(composite);
		createTabDrivers(composite);
		createTabUtilities(composite);
		createWarningMsg(composite);

		// initialize
		initialize();
	}

	/**
	 * Create a separation line
	 * 
	 * @param parent
	 *            the parent composite
	 * @return the separator label
	 */
	public Label createSeparator(Composite parent) {
		Label separator = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		return separator;
	}

	/**
	 * Create the firmware area
	 * 
	 * @param parent
	 *            the parent composite
	 */
	public void createFirmwareArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		noFirmRadio = new Button(composite, SWT.RADIO);
		noFirmRadio.setText("No firmware");
		noFirmRadio.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Selecting no firmware always makes the project "empty", whatever the populate
				// check holds.
				updateEmptyProjectProperty();
				updateFirmwareSelectionControl();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// do nothing							
			}
		});
			
		stdPeriphRadio = new Button(composite, SWT.RADIO);
		stdPeriphRadio.setText("Standard Peripheral Library (StdPeriph)");
		stdPeriphRadio.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The control update runs first because it may set or clear the populate check,
				// and updateEmptyProjectProperty reads that check.
				updateFirmwareSelectionControl();
				updateLibrariesTypeProperty();
				updateEmptyProjectProperty();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// do nothing				
			}
		});

		halRadio = new Button(composite, SWT.RADIO);
		halRadio.setText("Hardware Abstraction Layer (Cube HAL)");
		halRadio.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateFirmwareSelectionControl();
				updateLibrariesTypeProperty();
				updateEmptyProjectProperty();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// do nothing				
			}
		});

	}

	/**
	 * Create the Download firmware area
	 * 
	 * @param parent
	 *            the parent composite
	 */
	public void createDownloadFirmArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		lFirmwareIcon = new Label(composite, SWT.NONE);
		lFirmwareIcon.setText("      ");
		lFirmwareIcon.addDisposeListener(e -> { if (lFirmwareIcon.getImage() != null) lFirmwareIcon.getImage().dispose(); });

		lFirmwareMsg = new Label(composite, SWT.NONE);
		lFirmwareMsg.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 1, 1));

		btnDownloadFirmware = new Button(composite, SWT.PUSH);
		btnDownloadFirmware.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		btnDownloadFirmware.setText("Download target firmware");
		btnDownloadFirmware.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Nothing to do 

			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Accepted or refused license dialog
				LicenseDialog dialog = new LicenseDialog(getControl().getShell());
				// Nothing is downloaded unless the license dialog returns true.
				boolean isValid = dialog.open();
	
				boolean downloadOrExtractFinished = false;
				if (isValid) {
					downloadOrExtractFinished = downloadFirmware(getFirmwareSelection());
				}
				// The page is refreshed only when the download or extraction reports that it
				// finished; on refusal or failure the controls keep their current state.
				if (downloadOrExtractFinished) {
					updateDownloadFirmwareControl();
					updateEmptyProjectProperty();
				}

				
			}
		});
	}

	/**
	 * Create the extract firmware area
	 * 
	 * @param parent
	 *            the parent composite
	 */
	public void createExtractFirmCheck(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		extractFirmCheck = new Button(composite, SWT.CHECK);
		extractFirmCheck.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		extractFirmCheck.setText("Extract all firmware in separate folder");
		extractFirmCheck.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateExtractFirmProperty();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// do nothing
			}
		});

		Label lTooltip = createInfoToolTip(composite, TOOLTIP_MSG_EXTRACT);
		lTooltip.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
	}

	/**
	 * Create the inclusion library area
	 * 
	 * @param parent
	 *            the parent composite
	 */
	public void createLibImportModeArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		populateFirmCheck = new Button(composite, SWT.CHECK);
		populateFirmCheck.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		populateFirmCheck.setText("Add low level drivers in the project");
		populateFirmCheck.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateEmptyProjectProperty();
				updatePopulateModeControl();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// do nothing
			}
		});

		driverInRadio = new Button(composite, SWT.RADIO);
		driverInRadio.setText(LABEL_RADIO_DRIVER_AS_SOURCES);
		driverInRadio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		driverInRadio.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateDriverImportProperty();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// do nothing
			}
		});

		Label lTooltip = createInfoToolTip(composite, TOOLTIP_MSG_SOURCES);
		lTooltip.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		driverOutRadio = new Button(composite, SWT.RADIO);
		driverOutRadio.setText(LABEL_RADIO_DRIVER_AS_STATIC);
		driverOutRadio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		driverOutRadio.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateDriverImportProperty();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// do nothing
			}
		});

		lTooltip = createInfoToolTip(composite, TOOLTIP_MSG_EXT_LIB);
		lTooltip.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
	}

	/**
	 * Create the drivers area
	 * 
	 * @param parent
	 *            the parent composite
	 */
	public void createTabDrivers(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		lSTDrivers = new Label(composite, SWT.NONE);
		lSTDrivers.setText("Additional drivers :");
		lSTDrivers.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 2, 1));

		tableSTDrivers = new Table(composite, SWT.BORDER | SWT.CHECK | SWT.H_SCROLL | SWT.V_SCROLL);
		tableSTDrivers.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true, 2, 1));
		tableSTDrivers.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// do nothing

			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				updateDriversProperty();
			}
		});

	}

	/**
	 * Create the utilities area
	 * 
	 * @param parent
	 *            the parent composite
	 */
	public void createTabUtilities(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		lThirdParties = new Label(composite, SWT.NONE);
		lThirdParties.setText("Additional utilities and third-party utilities:");
		lThirdParties.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 1, 1));

		tableThirdParties = new Table(composite, SWT.BORDER | SWT.CHECK | SWT.H_SCROLL | SWT.V_SCROLL);
		tableThirdParties.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1));
		tableThirdParties.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// do nothing

			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				updateUtilitiesProperty();
			}
		});

	}

	/**
	 * Create the warning message
	 * 
	 * @param parent
	 *            the parent composite
	 */
	public void createWarningMsg(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		lIcon = new Label(composite, SWT.NONE);
		lIcon.setImage(MCUIdePlugin.getImageDescriptor("icons/warning_icon.png").createImage());
		lIcon.addDisposeListener(e -> lIcon.getImage().dispose());

		lMsg = new Label(composite, SWT.NONE);
		lMsg.setText("You may have to make manual adjustments for third party utilities");
		lMsg.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 1, 1));

	}

	/**
	 * Create an Label/Tooltip 
	 * @param parent the parent composite
	 * @param msg the tooltip message
	 * @return the Label Tooltip 
	 */
	private Label createInfoToolTip(Composite parent, String msg) {
		// info
		Label lTooltip = new Label(parent, SWT.NONE);
		lTooltip.setImage(MCUIdePlugin.getImageDescriptor("icons/info_icon.png").createImage());
		lTooltip.addDisposeListener(e -> lTooltip.getImage().dispose());
		lTooltip.setToolTipText(msg);
		return lTooltip;
	}

	/** Initialize control default values
	 */
	private void initialize() {
		// Defaults are no firmware and drivers as a static library, matching the "static_lib"
		// value seeded in the constructor.
		noFirmRadio.setSelection(true);
		stdPeriphRadio.setSelection(false);
		halRadio.setSelection(false);
		driverOutRadio.setSelection(true);

		updateFirmwareSelectionControl();

		// Check firmware availability according to user board
		String boardName = ((SetConfigWizardPage) getPreviousPage()).getBoardName();
		Board board = MCUIdeResources.getInstance().getBoard(boardName);
		// If the board is not found, both library radios keep their enabled state.
		if (board != null) {
			stdPeriphRadio.setEnabled(hasFirmware(board, STD_PERIPH_LIB));
			halRadio.setEnabled(hasFirmware(board, HAL_LIB));
		}
	}

	/** Update download control according to firmware selection
	 */
	private void enableDownloadControl(boolean enable) {
		btnDownloadFirmware.setEnabled(enable);
		lFirmwareIcon.setEnabled(enable);
		lFirmwareMsg.setEnabled(enable);
	}

	/** Update extract firmware control
	 */
	private void enableExtractFirmControl(boolean enable) {
		extractFirmCheck.setEnabled(enable);
		// A disabled check is also unticked, and the extract property follows the check.
		if (!enable)
			extractFirmCheck.setSelection(false);
		updateExtractFirmProperty();
	}

	/** Update library import mode control
	 */
	private void enableLibImportModeControl(boolean enable) {
		populateFirmCheck.setEnabled(enable);
		// The populate check is ticked whenever it is enabled, so enabling this area also selects
		// it by default.
		populateFirmCheck.setSelection(enable);
		driverInRadio.setEnabled(enable);
		driverOutRadio.setEnabled(enable);
	}


	/** Update libraries control according to configuration control
	 */
	public void updateLibrariesControl(boolean enable) {
		btnDownloadFirmware.setEnabled(enable);
		lFirmwareIcon.setEnabled(enable);
		lFirmwareMsg.setEnabled(enable);
		extractFirmCheck.setEnabled(enable);
		populateFirmCheck.setEnabled(enable);
		driverInRadio.setEnabled(enable);
		driverOutRadio.setEnabled(enable);
		lSTDrivers.setEnabled(enable);
		tableSTDrivers.setEnabled(enable);
		lThirdParties.setEnabled(enable);
		tableThirdParties.setEnabled(enable);
		lIcon.setEnabled(enable);
		lMsg.setEnabled(enable);
	}

	/** Update global control according to firmware selection
	 */
	public void updateFirmwareSelectionControl() {
		// no firmware
		if (noFirmRadio.getSelection()) {
			// With no firmware, every firmware-dependent area is disabled, and
			// updatePopulateModeControl then greys out the driver options and tables because the
			// populate check is disabled.
			enableDownloadControl(false);
			enableExtractFirmControl(false);
			enableLibImportModeControl(false);
			updatePopulateModeControl();
		} else {
			enableDownloadControl(true);
			// This also refreshes the extract and populate areas and the library tables.
			updateDownloadFirmwareControl();
		}
	}

	/**
	 * Update firmware area control
	 */
	public void updateDownloadFirmwareControl() {
		// The board is read again here because it may have changed on the previous page since this
		// page was built.
		updateBoard();

		// Check if the firmware exists
		if (isExistingFirmwareSelected()) {
			if (firmwareDir == null) {
				// get directory name
				firmwareDir = getFirmwareFile(board, getFirmwareSelection(), new NullProgressMonitor() , null).getName();
				File firmwareFile = new File(getFirmwareLocation(board), firmwareDir);

				// save directory location in properties
				updateFirmwareLocProperty(firmwareFile.getAbsolutePath());
			}
			lFirmwareMsg.setText("Firmware \"" + firmwareDir + "\" has been found.");
			lFirmwareMsg.setForeground(getControl().getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
			if (lFirmwareIcon.getImage() != null) lFirmwareIcon.getImage().dispose();
			lFirmwareIcon.setImage(MCUIdePlugin.getImageDescriptor("icons/info_icon.png").createImage());
			// The download button is enabled only while the selected firmware is missing.
			btnDownloadFirmware.setEnabled(false);
		} else {
			lFirmwareMsg.setText("Target firmware has not been found, please download it               ");
			lFirmwareMsg.setForeground(getControl().getDisplay().getSystemColor(SWT.COLOR_DARK_RED));
			if (lFirmwareIcon.getImage() != null) lFirmwareIcon.getImage().dispose();
			lFirmwareIcon.setImage(MCUIdePlugin.getImageDescriptor("icons/warning_icon.png").createImage());
			btnDownloadFirmware.setEnabled(true);
		}

		// lib tab default value setting
		initLibrariesTable();

		updateExtractFirmControl();
		updatePopulateFirmControl();
	}

	/**
	 * Update extract firmware control
	 */
	public void updateExtractFirmControl() {

		// Check if the firmware exists
		if (isExistingFirmwareSelected()) {
			enableExtractFirmControl(true);
		} else {
			enableExtractFirmControl(false);
			extractFirmCheck.setSelection(false);
		}
	}

	/**
	 * Update import library control
	 */
	public void updatePopulateFirmControl() {

		// Check if the firmware exists and check is it's possible to populate
		if (isExistingFirmwareSelected() && getFirmwareScriptStatus()) {
			populateFirmCheck.setEnabled(true);
			populateFirmCheck.setSelection(true);
		} else {
			populateFirmCheck.setEnabled(false);
			populateFirmCheck.setSelection(false);
		}
		updatePopulateModeControl();
	}

	/** Update library mode control according to populate firmware selection
	 */
	public void updatePopulateModeControl() {
		// The driver options and tables are active only while the populate check is both enabled
		// and ticked.
		if (populateFirmCheck.isEnabled() && populateFirmCheck.getSelection()) {
			driverInRadio.setEnabled(true);
			driverOutRadio.setEnabled(true);
			lSTDrivers.setEnabled(true);
			tableSTDrivers.setEnabled(true);
			lThirdParties.setEnabled(true);
			tableThirdParties.setEnabled(true);
			lIcon.setEnabled(true);
			lMsg.setEnabled(true);
		} else {
			driverInRadio.setEnabled(false);
			driverOutRadio.setEnabled(false);
			lSTDrivers.setEnabled(false);
			tableSTDrivers.setEnabled(false);
			lThirdParties.setEnabled(false);
			tableThirdParties.setEnabled(false);
			lIcon.setEnabled(false);
			lMsg.setEnabled(false);
		}
	}

	/**
	 * Update common objects according to board parameters
	 */
	public void updateBoard() {
		// get board name
		String oldBoardName = "";
		// A null or empty previous name counts as "no board yet", so the first call never triggers
		// the reset below.
		if (boardName != null && !boardName.isEmpty()) {
			oldBoardName = boardName;
		}

		boardName = ((SetConfigWizardPage) getPreviousPage()).getBoardName();
		board = MCUIdeResources.getInstance().getBoard(boardName);

		// update GUI if board has changed
		if (!oldBoardName.isEmpty() && !oldBoardName.equalsIgnoreCase(boardName)) {
			initialize();
			listSTDrivers.clear();
			listThirdParties.clear();
			tableSTDrivers.removeAll();
			tableThirdParties.removeAll();
		}
	}

	/** update Firmware control
	 */
	public void updateFirmwareControl() {
		stdPeriphRadio.setEnabled(hasFirmware(board, STD_PERIPH_LIB));
		halRadio.setEnabled(hasFirmware(board, HAL_LIB));
		if (stdPeriphRadio.isEnabled() || halRadio.isEnabled()) {
			extractFirmCheck.setEnabled(true);
		} else {
			extractFirmCheck.setEnabled(false);
		}
	}

	/**
	 * Check if there is a firmware for specified board with a specified library type
	 * 
	 * @param board	Board type.
	 * @param libType Library type.
	 * @return	true if there is a firmware for the specified library type else false.
	 */
	private boolean hasFirmware(Board board, String libType) {
		if (STM32LibUtils.getFirmware(board, libType) != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Update libraries tables
	 */
	private void initLibrariesTable() {
		// The lists, the tables and the checked names published from them are cleared first, so
		// that without firmware, or when the scan fails, both tables end up empty.
		listSTDrivers.clear();
		listThirdParties.clear();
		tableSTDrivers.removeAll();
		tableThirdParties.removeAll();
		updateDriversProperty();
		updateUtilitiesProperty();

		// check firmware location
		if (getFirmwareSelection().equals(NO_FIRM) || !isExistingFirmwareSelected()) {
			return;
		}

		final String libType = getFirmwareSelection();

		// Scan the firmware script for drivers
		try {
			// The scan runs in a forked, cancellable operation. run only returns once it is done,
			// so the lists read below are complete unless the scan threw.
			getWizard().getContainer().run(true, true, new IRunnableWithProgress() {

				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					monitor.beginTask("Scan firmware", IProgressMonitor.UNKNOWN);

					FirmwareScript fmwScript = FirmwarePopulateEngine.getFirmwareScript(board, libType);

					// Check libraries and third party code
					listSTDrivers = STM32FirmwareScriptScanner.getSTLibraries(fmwScript);
					listThirdParties = STM32FirmwareScriptScanner.getThirdParties(fmwScript);

					monitor.done();
				}
			});

		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// update drivers table
		tableSTDrivers.removeAll();
		for (String driverName : listSTDrivers) {
			TableItem item = new TableItem(tableSTDrivers, SWT.NONE);
			item.setText(driverName);
		}

		// update third parties table
		tableThirdParties.removeAll();
		for (String tpName : listThirdParties) {
			TableItem item = new TableItem(tableThirdParties, SWT.NONE);
			item.setText(tpName);
		}
	}

	/**
	 * Download/Install firmware
	 * 
	 * @param libType Library type
	 * @return true if the firmware download/install is finished
	 */
	private boolean downloadFirmware(final String libType) {

		// update object
		updateBoard();
		// The StringBuilder is the out-parameter the firmware helpers write their status into. It
		// stays empty unless they append to it.
		final StringBuilder returnOk = new StringBuilder();

		try {
			getWizard().getContainer().run(true, true, new IRunnableWithProgress() {
				
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					getFirmwareFile(board, libType,monitor,returnOk);
				}
			});

			// for tested boards with an STM32 exe, install the firmware
			if (board != null && board.isTested()) {
				File firmwareFile = STM32LibUtils.getDownloadedFirmwareExtractedDirectory(board, libType);
				if (firmwareFile != null && firmwareFile.getName().endsWith(".exe")) {
					STM32LibUtils.installExeFirmware(board, libType, firmwareFile);
				}
			}

		} catch (InvocationTargetException e) {
			e.printStackTrace();
			return false;
		} catch (InterruptedException e) {
			e.printStackTrace();
			return false;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		}

		// Return if download is finished
		return returnOk.toString().equalsIgnoreCase("true");
	}

	/**
	 * Get firmware file for anyboard/any library type.
	 * 
	 * @param target	Target board.
	 * @param libType	Library type.
	 * @param monitor	monitor for the task
	 * @param isDownloadOrExtractFinish	contains the return message
	 * @return	Firmware file.
	 */
	private File getFirmwareFile(ITargetObject target, String libType, IProgressMonitor monitor, StringBuilder isDownloadOrExtractFinish) {
		// Boards where isTested is false use the additional firmware source when
		// MCUIdePlugin.hasAdditional is true. All other targets use the local firmware source. A
		// null target gives null.
		if (target != null) {
			if (target instanceof Board && !((Board) target).isTested() && MCUIdePlugin.hasAdditional()) {
				return STM32LibUtils.getAdditionalFirmware(board, libType, monitor, isDownloadOrExtractFinish);
			} else {
				return STM32LibUtils.getLocalFirmware(board, libType, monitor, isDownloadOrExtractFinish);
			}
		}
		return null;
	}

	/**
	 * Check if a specific firmware can be found for anyboard/any library type.
	 * 
	 * @param target	Target board.
	 * @param libType	Library type.
	 * @return	Firmware directory name, or null if not found.
	 */
	private String checkFirmwareFile(ITargetObject target, String libType) {
		if (target != null) {
			// Uses the same branching rule as getFirmwareFile, so that the existence check and the
			// retrieval look in the same place.
			if (target instanceof Board && !((Board) target).isTested() && MCUIdePlugin.hasAdditional()) {
				return STM32LibUtils.checkFirmwareAdditional(target, libType);
			} else {
				return STM32LibUtils.checkFirmwareInRoaming(target, libType);
			}
		}
		return null;
	}

	/**
	 * @return the folder in which checkFirmwareFile and getFirmwareFile find the target's firmware
	 */
	private String getFirmwareLocation(ITargetObject target) {
		if (target instanceof Board && !((Board) target).isTested() && MCUIdePlugin.hasAdditional()) {
			return MCUIdePlugin.getAdditionalFile().getAbsolutePath() + File.separatorChar + "firmwares";
		}
		return MCUIdePlugin.getFirmwareDirectoryLocation();
	}

	/**
	 * Check if a specific firmware script exists for anyboard/any library type.
	 * 
	 * @param target	Target board.
	 * @param libType	Library type.
	 * @return	true if the firmware script exists.
	 */
	private boolean checkFirmwareScript(ITargetObject target, String libType) {
		// A null target is reported as having no script.
		if (target != null) {
			return FirmwarePopulateEngine.firmwareScriptExists(target, libType);
		}
		return false;
	}


	/**
	 * Get the firmware type selection
	 * 
	 * @return the library type
	 */
	private String getFirmwareSelection() {
		// If neither library radio is selected, the result is NO_FIRM.
		String libType = NO_FIRM;
		if (stdPeriphRadio.getSelection()) {
			libType = STD_PERIPH_LIB;
		} else if (halRadio.getSelection()) {
			libType = HAL_LIB;
		}
		return libType;
	}

	/**
	 * Check if the selected firmware exists
	 * 
	 * @return true if the selected firmware has been found
	 */
	private boolean isExistingFirmwareSelected() {
		// NO_FIRM returns early, before any lookup, so firmwareDir keeps its previous value in
		// that case.
		if (getFirmwareSelection().equals(NO_FIRM)) {
			// not existing firmware
			return false;
		}
		// check existence
		firmwareDir = checkFirmwareFile(board, getFirmwareSelection());
		if (firmwareDir != null) {
			File firmwareFile = new File(getFirmwareLocation(board), firmwareDir);
			// save directory location in properties
			updateFirmwareLocProperty(firmwareFile.getAbsolutePath());
		}

		return firmwareDir != null;
	}


	/**
	 * get Firmware Script Status
	 * 
	 * @return True if the firmware script exist
	 */
	private boolean getFirmwareScriptStatus() {
		// This check uses the same selection and board as isExistingFirmwareSelected.
		if (getFirmwareSelection().equals(NO_FIRM)) {
			// not existing firmware
			return false;
		}

		// check existence of a script
		return checkFirmwareScript(board, getFirmwareSelection());
	}

	@Override
	public Control getControl() {
		return composite;
	}

	@Override
	public String getDescription() {
		return PAGE_DESCRIPTION;
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public Image getImage() {
		// Title, description and image come from the getters, not from fields, so the setters
		// below deliberately ignore their arguments.
		return wizard.getDefaultPageImage();
	}

	@Override
	public String getMessage() {
		return null;
	}

	@Override
	public String getTitle() {
		return PAGE_TITLE;
	}

	@Override
	public void performHelp() {
		// Nothing to do
	}

	@Override
	public void setDescription(String description) {
		// Nothing to do
	}

	@Override
	public void setImageDescriptor(ImageDescriptor image) {
		// Nothing to do
	}

	@Override
	public void setTitle(String title) {
		// Nothing to do
	}

	@Override
	public void setVisible(boolean visible) {
		composite.setVisible(visible);
	}

	@Override
	public void dispose() {
		// nothing to do
	}

	/**
	 * Used for switching between empty and skeleton templates
	 */
	private void updateEmptyProjectProperty() {
		// Set if it's an "empty" project or skeleton depending to if firmware selected or import is done
		MBSCustomPageManager.addPageProperty(PAGE_ID, EMPTY_PROJECT, (noFirmRadio.getSelection() || !populateFirmCheck.getSelection()) ? "true" : "false");
	}

	/**
	 * Used for downloading/installing or extract firmware
	 */
	private void updateExtractFirmProperty() {
		MBSCustomPageManager.addPageProperty(PAGE_ID, FIRMWARE_EXTRACT, (extractFirmCheck.getSelection()) ? "true" : "false");
	}

	/**
	 * Update the library type property
	 */
	private void updateLibrariesTypeProperty() {
		// write library type 
		MBSCustomPageManager.addPageProperty(PAGE_ID, LIBRARY_TYPE, getFirmwareSelection());
	}

	/**
	 * Update the driver import property
	 */
	private void updateDriverImportProperty() {
		// write driver location 
		if (driverInRadio.getSelection()) {
			MBSCustomPageManager.addPageProperty(PAGE_ID, DRIVER_LOC, "in_project");
		} else if (driverOutRadio.getSelection()) {
			MBSCustomPageManager.addPageProperty(PAGE_ID, DRIVER_LOC, "static_lib");
		}
	}

	/**
	 * Update the drivers property
	 */
	private void updateDriversProperty() {
		String listDrivers="";
		for (TableItem item : tableSTDrivers.getItems()) {
			if (item.getChecked()) {
				// Each checked name is followed by a colon. Checked "a" and "b" give "a:b:", and
				// no checked item gives an empty string. Names must not contain ':' or the list
				// becomes ambiguous.
				listDrivers+=(item.getText()+":");
			}
		}
		// Write list of driver
		MBSCustomPageManager.addPageProperty(PAGE_ID, LIST_DRIVERS, listDrivers);
	}

	/**
	 * Update the utilities property
	 */
	private void updateUtilitiesProperty() {
		String listUtilities="";
		for (TableItem item : tableThirdParties.getItems()) {
			if (item.getChecked()) {
				// Uses the same colon-terminated format as the drivers list.
				listUtilities+=(item.getText()+":");
			}
		}
		// Write list of utilities
		MBSCustomPageManager.addPageProperty(PAGE_ID, LIST_UTILITIES, listUtilities);
	}

	/**
	 * Update the firmware location 
	 * @param firmwareLoc the firmware location
	 */
	private void updateFirmwareLocProperty(String firmwareLoc) {
		// write firmware file location 
		MBSCustomPageManager.addPageProperty(PAGE_ID, "firmwareLoc", firmwareLoc);
	}

	public boolean exists() {
		// getControl returns the page composite, so this becomes true once createControl has run.
		if (getControl() != null) {
			return true;
		}
		return false;
	}

}
