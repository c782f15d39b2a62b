/*
 * Builds a CDT project wizard page where the user picks no firmware, StdPeriph or Cube HAL for the
 * board chosen on the previous page, finds or downloads that firmware, and decides whether and how
 * its drivers and utilities join the project. Every user choice is written as a string property
 * under PAGE_ID through MBSCustomPageManager, so later project generation sees the page only
 * through those properties. A library radio starts a chain: updateFirmwareSelectionControl, then
 * updateDownloadFirmwareControl, which refreshes the board, checks for firmware on disk, rescans
 * the driver and utility tables and then sets the extract and populate controls. The fields board,
 * boardName and firmwareDir are shared by these steps and are re-read or overwritten on each pass.
 * createControl must run before any update method, because they all dereference the widget fields,
 * and the previous wizard page must be a SetConfigWizardPage.
 */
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
 * Both completeness checks return true, so the wizard can move past this page at any time; what
 * was chosen here matters only through the published page properties.
 */
public class SetProjectStructureWizardPage extends MBSCustomPage {

	/** Parameters used by the build system to generate the makefile */
	public static final String	PAGE_ID				= "fr.ac6.mcu.ide.build.SetProjectStructureWizardPage";
	public static final String	PAGE_NAME			= "SetProjectStructureWizardPage";
	public static final String	PAGE_TITLE			= "Project Firmware configuration";
	public static final String	PAGE_DESCRIPTION	= "Select the project structure and firmware";
	/**
	 * Property keys and values follow. EMPTY_PROJECT holds "true" or "false", DRIVER_LOC holds
	 * "in_project" or "static_lib", and LIBRARY_TYPE holds one of the three selection strings that
	 * getFirmwareSelection returns.
	 */
	public static final String	EMPTY_PROJECT		= "empty";
	public static final String	DRIVER_LOC			= "driver";
	/**
	 * The two list properties hold checked table names, each followed by a colon.
	 */
	public static final String	LIST_DRIVERS		= "list_drivers";
	public static final String	LIST_UTILITIES		= "list_utilities";
	public static final String	FIRMWARE_EXTRACT	= "firmware_import";
	public static final String	LIBRARY_TYPE		= "lib_type";
	public static final String	STD_PERIPH_LIB		= "stdperiph";
	public static final String	HAL_LIB				= "hal";
	public static final String	NO_FIRM				= "no_firm";

	/** String content used in GUI */
	public static final String LABEL_RADIO_DRIVER_AS_SOURCES = "As sources in the application project";
	public static final String LABEL_RADIO_DRIVER_AS_STATIC = "As static external libraries";
	
	public static final String TOOLTIP_MSG_EXTRACT = "Original STM32  "
			+ "firmware package will be extracted in the workspace as a"
			+ " folder independent of the project. This package consists of "
			+ ":\n"
			+ " - Low level drivers : CMSIS, peripherals and Board Support Package (if an ST standard board has been chosen)\n"
			+ " - Middlewares\n"
			+ " - Examples running on board (if an ST standard board has been chosen)\n"
			+ "The files needed must then manually be copied into the project in order "
			+ "to be compiled with the other project source files.";

	public static final String TOOLTIP_MSG_SOURCES = "Drivers will be added to"
			+ " the project sources and will automatically be\ncompiled with the "
			+ "other project source files when building the project.";

	public static final String TOOLTIP_MSG_EXT_LIB = "Drivers will be added to the"
			+ " project as a static external library which will\nautomatically be"
			+ " compiled and linked with the project source files when building"
			+ " the\nproject.";
	
	/** Composite definition */
	private Composite			composite;
	private Button				noFirmRadio;
	private Button				stdPeriphRadio;
	private Button				halRadio;
	private Label				lFirmwareIcon;
	private Label				lFirmwareMsg;
	private Button				btnDownloadFirmware;
	private Button				extractFirmCheck;
	private Button				populateFirmCheck;
	private Button				driverInRadio;
	private Button				driverOutRadio;
	private Label				lSTDrivers;
	private Table				tableSTDrivers;
	private Label				lThirdParties;
	private Table				tableThirdParties;
	private Label				lIcon;
	private Label				lMsg;

	/** Attributes */
	private String					boardName;
	/**
	 * Board resolved from boardName; may be null when MCUIdeResources does not know the name, and
	 * the firmware helpers then return null or false.
	 */
	private Board					board;
	/**
	 * Driver names from the firmware script scan; the scan replaces this set with the one it
	 * returns instead of filling it.
	 */
	private Set<String> 			listSTDrivers;
	private Set<String> 			listThirdParties;
	/**
	 * Name of the firmware folder, relative to getFirmwareLocation, as found by the last existence
	 * check; null when none was found.
	 */
	private String					firmwareDir;

	/**
	 * Seeds default properties before any widget exists. The DRIVER_LOC default of "static_lib"
	 * matches the static-library radio that initialize selects later. The two list properties and
	 * the firmware location are not seeded here.
	 */
	public SetProjectStructureWizardPage() {
		pageID = PAGE_ID;
		
		listSTDrivers = new HashSet<String>();
		listThirdParties = new HashSet<String>();

		MBSCustomPageManager.addPageProperty(PAGE_ID, EMPTY_PROJECT, "true");
		MBSCustomPageManager.addPageProperty(PAGE_ID, FIRMWARE_EXTRACT, "false");
		MBSCustomPageManager.addPageProperty(PAGE_ID, LIBRARY_TYPE, STD_PERIPH_LIB);
		MBSCustomPageManager.addPageProperty(PAGE_ID, DRIVER_LOC, "static_lib");
	}

	@Override
	protected boolean isCustomPageComplete() {
		return true;
	}

	@Override
	public boolean isPageComplete() {
		return true;
	}

	@Override
	public String getName() {
		return PAGE_NAME;
	}

	/**
	 * The areas are stacked top to bottom in the order of these calls, and initialize must come
	 * last because it reads and sets widgets from every area.
	 */
	@Override
	public void createControl(Composite parent) {
		// Main Composite
		composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// Firmware Selection Area
		createFirmwareArea(composite);
		
		// Separator
		createSeparator(composite);

		// Download firmware Area
		createDownloadFirmArea(composite);

		// Separator
		createSeparator(composite);

		// Extract Driver Component Check Button
		createExtractFirmCheck(composite);

		// Library Import Mode Area
		createLibImportModeArea(composite);

		// Separator
		createSeparator(composite);

		// ST drivers configuration tab
		createTabDrivers(composite);
		
		// Utilities configuration tab
		createTabUtilities(composite);
		
		// Tab warning message
		createWarningMsg(composite);
		
		initialize();
	}
	
	/**
	 * Create separator to delimit areas
	 * @param parent
	 * @return Separator object
	 */
	public Label createSeparator(Composite parent) {
		final Label separator = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		return separator;
	}

	/**
	 * The three radios share one composite, so SWT treats them as one exclusive group.
	 */
	public void createFirmwareArea(Composite parent) {
		
		// Parent composite
		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		// radio button for no firmware
		noFirmRadio = new Button(composite, SWT.RADIO);
		noFirmRadio.setText("No firmware");
		noFirmRadio.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The empty flag comes first here because "No firmware" alone makes it "true",
				// whatever the populate check shows.
				updateEmptyProjectProperty();
				updateFirmwareSelectionControl();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// radio button for StdPeriph library type
		stdPeriphRadio = new Button(composite, SWT.RADIO);
		stdPeriphRadio.setText("Standard Peripheral Library (StdPeriph)");
		stdPeriphRadio.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Controls are updated before the empty flag because updateEmptyProjectProperty
				// reads the populate check, which this call may tick or untick.
				updateFirmwareSelectionControl();
				updateLibrariesTypeProperty();
				updateEmptyProjectProperty();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {	
			}
		});

		// radio button for HAL library type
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
			}
		});
		
	}
	
	/**
	 * Two-column grid: icon and message share a row, and the button spans both columns beneath
	 * them.
	 */
	public void createDownloadFirmArea(Composite parent) {
		
		// Parent composite
		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		// Firmware Icon
		lFirmwareIcon = new Label(composite, SWT.NONE);
		lFirmwareIcon.setText("      ");
		// Frees whichever image the label holds when it is disposed, since
		// updateDownloadFirmwareControl swaps in newly created images.
		lFirmwareIcon.addDisposeListener(e -> { if (lFirmwareIcon.getImage() != null) lFirmwareIcon.getImage().dispose(); });
		
		// Firmware Message
		lFirmwareMsg = new Label(composite, SWT.NONE);
		lFirmwareMsg.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 1, 1));
		
		// Download target control
		btnDownloadFirmware = new Button(composite, SWT.PUSH);
		btnDownloadFirmware.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		btnDownloadFirmware.setText("Download target firmware");
		btnDownloadFirmware.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// Nothing is downloaded unless the license dialog reports acceptance.
				LicenseDialog dialog = new LicenseDialog(getControl().getShell());
				boolean isValid = dialog.open();
				boolean downloadOrExtractFinished = false;
				
				if(isValid) {
					downloadOrExtractFinished = SetProjectStructureWizardPage.this.downloadFirmware(getFirmwareSelection());
				}
				
				// Controls and the empty flag are refreshed only when the download reports it
				// finished; a failed or declined download leaves the page unchanged.
				if(downloadOrExtractFinished) {
					updateDownloadFirmwareControl();
					updateEmptyProjectProperty();
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
	}
	
	/**
	 * The check drives only the FIRMWARE_EXTRACT property; it does not affect the populate
	 * controls.
	 */
	public void createExtractFirmCheck(Composite parent) {
		
		// Parent Composite
		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// Extract Driver Component Check Button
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
			}
		});
		
		// ToolTip for Extract Driver Component
		Label lTooltip = createInfoToolTip(composite, TOOLTIP_MSG_EXTRACT);
		lTooltip.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

	}

	/**
	 * The populate check spans both columns; below it each driver radio sits in the first column
	 * with its info icon beside it.
	 */
	public void createLibImportModeArea(Composite parent) {
		
		// Parent Composite
		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		// Populate Firmware Check Button
		populateFirmCheck = new Button (composite, SWT.CHECK);
		populateFirmCheck.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		populateFirmCheck.setText("Add low level drivers in the project");
		populateFirmCheck.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The empty flag depends only on this check and the No-firmware radio, so it is
				// updated before the dependent controls are greyed or enabled.
				updateEmptyProjectProperty();
				updatePopulateModeControl();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// Driver Import Mode-1 : Radio button for drivers as Sources files
		driverInRadio = new Button(composite, SWT.RADIO);
		driverInRadio.setText(LABEL_RADIO_DRIVER_AS_SOURCES);
		driverInRadio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		driverInRadio.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Both radios call the same update, which reads whichever radio is now selected.
				updateDriverImportProperty();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		// ToolTip for drivers as sources
		Label lTooltip = createInfoToolTip(composite, TOOLTIP_MSG_SOURCES);
		lTooltip.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// Driver Import Mode-2 : Radio button for drivers as lib Project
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
			}
		});
		
		// ToolTip for drivers as static external library
		lTooltip = createInfoToolTip(composite, TOOLTIP_MSG_EXT_LIB);
		lTooltip.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

	}

	/**
	 * Checkbox table; every selection event, including ticking a box, rebuilds the full
	 * LIST_DRIVERS property from all checked rows.
	 */
	public void createTabDrivers(Composite parent) {
		
		// Parent Composite
		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		// STDrivers label
		lSTDrivers = new Label(composite, SWT.NONE);
		lSTDrivers.setText("Additional drivers :");
		lSTDrivers.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 2, 1));
		
		// STDrivers table
		tableSTDrivers = new Table(composite, SWT.CHECK | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		tableSTDrivers.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true, 2, 1));
		tableSTDrivers.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateDriversProperty();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
	}

	/**
	 * Same scheme as the drivers table, feeding LIST_UTILITIES.
	 */
	public void createTabUtilities(Composite parent) {
		// Parent Composite
		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		// Utilities label
		lThirdParties = new Label(composite, SWT.NONE);
		lThirdParties.setText("Additional utilities and third-party utilities:");
		lThirdParties.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 1, 1));
		
		// Utilities table
		tableThirdParties = new Table(composite, SWT.CHECK | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		tableThirdParties.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1));
		tableThirdParties.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateUtilitiesProperty();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

	}
	
	public void createWarningMsg(Composite parent) {

		// Parent Composite
		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		// Message Icon
		lIcon = new Label(composite, SWT.NONE);
		// The created Image is disposed with its label.
		Image img = MCUIdePlugin.getImageDescriptor("icons/warning_icon.png").createImage();
		lIcon.setImage(img);
		lIcon.addDisposeListener(e -> img.dispose());
		
		// Message
		lMsg = new Label(composite, SWT.NONE);
		lMsg.setText("You may have to make manual adjustments for third party utilities");
		lMsg.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 1, 1));

	}
	
	/**
	 * Each call creates its own image and frees it when the label is disposed; the message is
	 * shown only as the hover tooltip.
	 */
	private Label createInfoToolTip(Composite parent, String msg) {

		Label lTooltip = new Label(parent, SWT.NONE);
		Image img = MCUIdePlugin.getImageDescriptor("icons/info_icon.png").createImage();
		lTooltip.setImage(img);
		lTooltip.addDisposeListener(e -> img.dispose());
		lTooltip.setToolTipText(msg);
		
		return lTooltip;
	}

	/**
	 * Runs from createControl and again from updateBoard when the board changes, so it resets the
	 * radios to "No firmware" with static-library import.
	 */
	private void initialize() {
		
		// No firm sets by default
		noFirmRadio.setSelection(true);
		stdPeriphRadio.setSelection(false);
		halRadio.setSelection(false);
		driverOutRadio.setSelection(true);
		
		// With "No firmware" selected this disables the download, extract and populate controls.
		updateFirmwareSelectionControl();
		
		// These locals shadow the fields, so board and boardName stay as they were; only the
		// radios' enabled state uses them. A null board leaves both radios as they were.
		String boardName = ((SetConfigWizardPage) getPreviousPage()).getBoardName();
		Board board = MCUIdeResources.getInstance().getBoard(boardName);
		if (board != null) {
			stdPeriphRadio.setEnabled(hasFirmware(board, STD_PERIPH_LIB));
			halRadio.setEnabled(hasFirmware(board, HAL_LIB));
		}
	}

	/**
	 * Changes only enabled state; message text, icon and selections stay.
	 */
	private void enableDownloadControl(boolean enable) {
		btnDownloadFirmware.setEnabled(enable);
		lFirmwareIcon.setEnabled(enable);
		lFirmwareMsg.setEnabled(enable);
	}

	private void enableExtractFirmControl(boolean enable) {
		extractFirmCheck.setEnabled(enable);
		// A disabled check is also unticked, and the extract property follows the check.
		if (!enable)
			extractFirmCheck.setSelection(false);
		updateExtractFirmProperty();
	}

	/**
	 * Enabling also ticks the populate check and disabling unticks it; the driver radios keep
	 * their selection.
	 */
	private void enableLibImportModeControl(boolean enable) {
		populateFirmCheck.setEnabled(enable);
		populateFirmCheck.setSelection(enable);
		driverInRadio.setEnabled(enable);
		driverOutRadio.setEnabled(enable);
	}
	
	/**
	 * Enables or disables every library-related widget at once; unlike the narrower helpers, it
	 * changes no selection and publishes no property.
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
	
	public void updateFirmwareSelectionControl() {
		// The populate check has just been disabled, so updatePopulateModeControl greys the import
		// radios and tables too. The empty flag is left to the radio listeners.
		if (noFirmRadio.getSelection()) {
			enableDownloadControl(false);
			enableExtractFirmControl(false);
			enableLibImportModeControl(false);
			updatePopulateModeControl();
		} else {
			enableDownloadControl(true);
			// With a library chosen, the download control decides the rest, including extract and
			// populate state.
			updateDownloadFirmwareControl();
		}
	}

	public void updateDownloadFirmwareControl() {
		
		// The board is refreshed first so the existence checks below use the board currently
		// chosen on the previous page.
		updateBoard();
		
		// If Firmware has been found on user computer
		if (isExistingFirmwareSelected()) {

			if (firmwareDir == null) {
				// Get the firmware directory (Firmware for board is already existing)
				firmwareDir = getFirmwareFile(board, getFirmwareSelection(), new NullProgressMonitor(), null).getName();

				// Get the folder which contains firmware
				File firmwareFile = new File(getFirmwareLocation(board), firmwareDir);
				updateFirmwareLocProperty(firmwareFile.getAbsolutePath());
			}
			
			// Message part of control
			lFirmwareMsg.setText("Firmware \"" + firmwareDir + "\" has been found.");
			lFirmwareMsg.setForeground(getControl().getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));

			// Set the icon image
			Image img = MCUIdePlugin.getImageDescriptor("icons/info_icon.png").createImage();
			// The previous image is freed before the new one is set, so each label holds at most
			// one live image.
			if (lFirmwareIcon.getImage() != null) lFirmwareIcon.getImage().dispose();
			lFirmwareIcon.setImage(img);

			// Download button (Disable in this case)
			btnDownloadFirmware.setEnabled(false);
		
		// Firmware has not been found on user computer
		} else {
			
			// Message part of control
			lFirmwareMsg.setText("Target firmware has not been found, please download it               ");
			lFirmwareMsg.setForeground(getControl().getDisplay().getSystemColor(SWT.COLOR_DARK_RED));
			
			// Set the icon image
			Image img = MCUIdePlugin.getImageDescriptor("icons/warning_icon.png").createImage();
			if (lFirmwareIcon.getImage() != null) lFirmwareIcon.getImage().dispose();
			lFirmwareIcon.setImage(img);

			// Download button (enable)
			btnDownloadFirmware.setEnabled(true);
		}

		// Initialize libraries table
		initLibrariesTable();

		// Update Extract Firmware Control
		updateExtractFirmControl();
		
		// Update Populate Mode Firmware Control
		updatePopulateFirmControl();

	}
	
	public void updateExtractFirmControl() {
		
		// If Firmware has been found on user computer
		if (isExistingFirmwareSelected()) {
			// Enabling keeps the user's tick and republishes FIRMWARE_EXTRACT.
			enableExtractFirmControl(true);
			
		// If Firmware has not been found : no firmware script check is
		// required since no population mode is done here.
		} else {
			enableExtractFirmControl(false);
			extractFirmCheck.setSelection(false);
		}
	}
	
	/**
	 * The populate check is enabled and ticked only when both the firmware folder and its firmware
	 * script exist. For example, a HAL folder without a script leaves the check unticked and
	 * disabled, so the tables stay greyed. Ticking here does not publish the empty flag; the
	 * listeners that lead here do that afterwards.
	 */
	public void updatePopulateFirmControl() {

		// If Firmware has been found on user computer
		if (isExistingFirmwareSelected()) {

			// If Firmware has been found on user computer : Check if firmware script is existing.
			if(getFirmwareScriptStatus()) {
				populateFirmCheck.setEnabled(true);
				populateFirmCheck.setSelection(true);
			
			// If firmware script has not been found : Disable the control completely.
			} else {
				populateFirmCheck.setEnabled(false);
				populateFirmCheck.setSelection(false);
			}
			
		// If Firmware has not been found : Disable the control completely.
		} else {
			populateFirmCheck.setEnabled(false);
			populateFirmCheck.setSelection(false);
		}
		
		updatePopulateModeControl();
	}
	
	public void updatePopulateModeControl() {
		
		// populate mode is enable
		if (populateFirmCheck.isEnabled() && populateFirmCheck.getSelection()) {
			driverInRadio.setEnabled(true);
			driverOutRadio.setEnabled(true);
			lSTDrivers.setEnabled(true);
			tableSTDrivers.setEnabled(true);
			lThirdParties.setEnabled(true);
			tableThirdParties.setEnabled(true);
			lIcon.setEnabled(true);
			lMsg.setEnabled(true);
		
		// populate mode is disable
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
	 * Reads the previous page's board on each call. The first call has no old name, so it never
	 * resets. Names that differ only in letter case count as the same board.
	 */
	public void updateBoard() {
		
		String oldBoardName = "";
		// Get Old Board Name
		if (boardName != null && !boardName.isEmpty()) {
			oldBoardName = boardName;
		}
		
		// Get new Board Selected from the Selection Config Page
		boardName = ((SetConfigWizardPage) getPreviousPage()).getBoardName();
		board = MCUIdeResources.getInstance().getBoard(boardName);
		
		// If old board is different to new selected board
		if (!oldBoardName.isEmpty() && !oldBoardName.equalsIgnoreCase(boardName)) {
			// A board change resets the radios to "No firmware" and drops the old scan results.
			// Callers then continue with that selection, so the user's library choice is lost.
			initialize();
			listSTDrivers.clear();
			listThirdParties.clear();
			tableSTDrivers.removeAll();
			tableThirdParties.removeAll();
		}
	}
	
	/**
	 * Enables each library radio only if the current board has that firmware; the extract check is
	 * enabled when at least one of them is.
	 */
	public void updateFirmwareControl () {

		// Check if library is available for new board type
		stdPeriphRadio.setEnabled(hasFirmware(board, STD_PERIPH_LIB));
		halRadio.setEnabled(hasFirmware(board, HAL_LIB));
		
		// If no library radio is enable, disable Extract Driver Component
		if (!stdPeriphRadio.isEnabled() && !halRadio.isEnabled()) {
			extractFirmCheck.setEnabled(false);
		} else {
			extractFirmCheck.setEnabled(true);
		}
		
		
	}
	
	/**
	 * True whenever STM32LibUtils.getFirmware returns any non-null result for the board and
	 * library type.
	 */
	private boolean hasFirmware(Board board, String libType) {
		if (STM32LibUtils.getFirmware(board, libType) != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Lists and tables are cleared and the empty lists republished first, so names from a previous
	 * library or board are never left published.
	 */
	private void initLibrariesTable() {
		
		// Clear list, tables and the checked names published from them
		listSTDrivers.clear();
		listThirdParties.clear();
		tableSTDrivers.removeAll();
		tableThirdParties.removeAll();
		updateDriversProperty();
		updateUtilitiesProperty();
		
		// Get the selected libType
		if (!getFirmwareSelection().equals(NO_FIRM) && isExistingFirmwareSelected()) {

			// Pass value to final value
			final String libType = getFirmwareSelection();
			
			// Get list of drivers and utilities according to the new library type
			try {
				// Scans in the wizard container on a forked, cancellable thread; the runnable
				// swaps in the new sets, and the tables are filled on the UI thread only after run
				// returns.
				getWizard().getContainer().run(true, true, new IRunnableWithProgress() {
					@Override
					public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						monitor.beginTask("Scan firmware", IProgressMonitor.UNKNOWN);
						FirmwareScript fmwScript = FirmwarePopulateEngine.getFirmwareScript(board, libType);
						listSTDrivers = STM32FirmwareScriptScanner.getSTLibraries(fmwScript);
						listThirdParties = STM32FirmwareScriptScanner.getThirdParties(fmwScript);
						monitor.done();
					}
				});
			} catch (InvocationTargetException e) {
				// On failure the stack trace is printed and the tables are built from whatever
				// sets were assigned before it, which may be the empty ones.
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// Update drivers table
			tableSTDrivers.removeAll();
			for (String driverName : listSTDrivers) {
				// New rows start unchecked, so the list properties stay empty until the user ticks
				// names.
				TableItem item = new TableItem(tableSTDrivers, SWT.NONE);
				item.setText(driverName);
			}
			
			// Update utilities table
			tableThirdParties.removeAll();
			for (String tpName : listThirdParties) {
				TableItem item = new TableItem(tableThirdParties, SWT.NONE);
				item.setText(tpName);
			}
		}
	}
	
	/**
	 * Returns true only when the firmware helper writes "true", in any letter case, into returnOk.
	 * An untouched, empty builder gives false, and so do any of the caught exceptions.
	 */
	private boolean downloadFirmware(String libType) { 

		updateBoard();
		
		final StringBuilder returnOk = new StringBuilder();
		
		try	{
			
			getWizard().getContainer().run(true, true, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					// The builder is the only channel through which the background download
					// reports completion back to the UI thread.
					getFirmwareFile(board, libType, monitor, returnOk);
				}
			});
			
			// For a tested board, a downloaded firmware that ends in ".exe" is run through
			// installExeFirmware. The MalformedURLException can come only from these two calls,
			// since run declares just the other two exceptions.
			if (board != null && board.isTested()) {
				File firmwareFile = STM32LibUtils.getDownloadedFirmwareExtractedDirectory(board, libType);
				
				if (firmwareFile != null && firmwareFile.getName().endsWith(".exe")) {
					STM32LibUtils.installExeFirmware(board, libType, firmwareFile);
				}
				
			}
			
		} catch (InvocationTargetException e)	{
			e.printStackTrace();
			return false;
		} catch (InterruptedException e) {
			e.printStackTrace();
			return false;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		}
		
		return returnOk.toString().equalsIgnoreCase("true");
	}
	
	/**
	 * Chooses the source by the same rule as checkFirmwareFile and getFirmwareLocation: an
	 * untested board with additional firmware goes to the additional server, and everything else
	 * uses the local firmware. Keeping the three in step keeps firmwareDir resolving against the
	 * right folder. A null target makes no call and returns null.
	 */
	private File getFirmwareFile(ITargetObject target, String libType, IProgressMonitor monitor, StringBuilder isDownloadOrExtractFinish) {

		if (target != null) {
			// If the board is not supported with standard distribution, try to download this board from
			// additional firmware server
			if(target instanceof Board && !((Board)target).isTested() && MCUIdePlugin.hasAdditional()) {
				return STM32LibUtils.getAdditionalFirmware(board, libType, monitor, isDownloadOrExtractFinish);
			}

			// Plugin is released with this firmware or user is refreshing firmware list
			else {
				return STM32LibUtils.getLocalFirmware(board, libType, monitor, isDownloadOrExtractFinish);
			}
		}

		return null;
	}

	/**
	 * Returns the firmware folder name when found, or null; the callers build the full path with
	 * getFirmwareLocation.
	 */
	private String checkFirmwareFile(ITargetObject target, String libType) {
		if (target != null) {
			// If the board is not supported with standard distribution, check the firmware from
			// additional firmware server
			if(target instanceof Board && !((Board)target).isTested() && MCUIdePlugin.hasAdditional()) {
				return STM32LibUtils.checkFirmwareAdditional(target, libType);
			}

			// Plugin is released with this firmware or user is refreshing firmware list
			else {
				return STM32LibUtils.checkFirmwareInRoaming(target, libType);
			}
		}

		return null;
	}
	
	/**
	 * @return the folder in which checkFirmwareFile and getFirmwareFile find the target's firmware
	 */
	private String getFirmwareLocation(ITargetObject target) {
		// A null target fails the instanceof test and falls through to the standard location.
		if(target instanceof Board && !((Board)target).isTested() && MCUIdePlugin.hasAdditional()) {
			return MCUIdePlugin.getAdditionalFile().getAbsolutePath() + File.separatorChar + "firmwares";
		}
		return MCUIdePlugin.getFirmwareDirectoryLocation();
	}

	/**
	 * A null target yields false without consulting the engine.
	 */
	private boolean checkFirmwareScript(ITargetObject target, String libType) {
		if (target != null) {
			return FirmwarePopulateEngine.firmwareScriptExists(target, libType);
		}
		
		return false;
	}
	
	/**
	 * StdPeriph is tested first, and "no_firm" is returned when neither library radio is selected.
	 */
	private String getFirmwareSelection() {
		String libType = NO_FIRM;
		if (stdPeriphRadio.getSelection()) {
			libType = STD_PERIPH_LIB;
		} else if (halRadio.getSelection()) {
			libType = HAL_LIB;
		}
		return libType;
	}
	
	/**
	 * The early return leaves firmwareDir untouched. Otherwise firmwareDir is overwritten on every
	 * call, and becomes null when nothing is found, while the previously published firmware
	 * location stays as it was.
	 */
	private boolean isExistingFirmwareSelected() {
		if (getFirmwareSelection().equals(NO_FIRM)) {
			return false;
		}

		// Check if firmware is existing for this selected flavor
		firmwareDir = checkFirmwareFile(board, getFirmwareSelection());
		if (firmwareDir != null) {
			File firmwareFile = new File(getFirmwareLocation(board), firmwareDir);
			updateFirmwareLocProperty(firmwareFile.getAbsolutePath());
		}

		return firmwareDir != null;
	}
	
	/**
	 * True only when a library is chosen and the engine reports a firmware script for it on the
	 * current board.
	 */
	private boolean getFirmwareScriptStatus() {
		if (getFirmwareSelection().equals(NO_FIRM)) {
			return false;
		}
		return checkFirmwareScript(board, getFirmwareSelection());
	}
	
	@Override
	public Control getControl() {
		// Null until createControl has run.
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
		// Uses the wizard's default page image.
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
	}

	/**
	 * The setters below ignore their arguments, because the matching getters return the fixed
	 * constants.
	 */
	@Override
	public void setDescription(String description) {
	}

	@Override
	public void setImageDescriptor(ImageDescriptor image) {
	}

	@Override
	public void setTitle(String title) {
	}

	@Override
	public void setVisible(boolean visible) {
		// Only the composite is shown or hidden; nothing is refreshed when the page appears, so
		// the board is re-read only by a library radio or a download.
		composite.setVisible(visible);
	}

	/**
	 * Left empty; the images are freed by the labels' dispose listeners.
	 */
	@Override
	public void dispose() {
	}

	/*
	 * CDT Property to build adapted makefiles
	 */
	private void updateEmptyProjectProperty() {
		// The whole or-expression decides the value. For example, HAL with the populate check
		// ticked gives "false", while HAL with a missing script leaves the check off and gives
		// "true".
		MBSCustomPageManager.addPageProperty(PAGE_ID, EMPTY_PROJECT, 
				(noFirmRadio.getSelection()) || (!populateFirmCheck.getSelection()) ? "true" : "false");
	}

	private void updateExtractFirmProperty() {
		MBSCustomPageManager.addPageProperty(PAGE_ID, FIRMWARE_EXTRACT, 
				extractFirmCheck.getSelection() ? "true" : "false");
	}

	private void updateLibrariesTypeProperty() {
		MBSCustomPageManager.addPageProperty(PAGE_ID, LIBRARY_TYPE, 
				getFirmwareSelection());
	}

	private void updateDriverImportProperty() {
		// When neither radio is selected the property keeps its previous value.
		if(driverInRadio.getSelection())
			MBSCustomPageManager.addPageProperty(PAGE_ID, DRIVER_LOC, "in_project");
		else if (driverOutRadio.getSelection())
			MBSCustomPageManager.addPageProperty(PAGE_ID, DRIVER_LOC, "static_lib");
	}

	private void updateDriversProperty() {

		String listDrivers = "";

		// Names follow table order, each followed by a colon; checking two rows "X" and "Y" gives
		// "X:Y:", and checking none gives an empty string.
		for (TableItem item : tableSTDrivers.getItems()) {
			
			if (item.getChecked()) {
				listDrivers += item.getText() + ":";
			}
			
		}
		MBSCustomPageManager.addPageProperty(PAGE_ID, LIST_DRIVERS, listDrivers);
	}

	private void updateUtilitiesProperty() {

		String listUtilities = "";

		for (TableItem item : tableThirdParties.getItems()) {
			
			if (item.getChecked()) {
				listUtilities += item.getText() + ":";
			}
			
		}
		MBSCustomPageManager.addPageProperty(PAGE_ID, LIST_UTILITIES, listUtilities);
	}

	private void updateFirmwareLocProperty(String firmwareLoc) {
		// The key is a literal rather than a class constant, and the value is an absolute path.
		MBSCustomPageManager.addPageProperty(PAGE_ID, "firmwareLoc", firmwareLoc);
	}

	@Override
	public boolean exists() {
		// True once createControl has built the composite.
		if (getControl() != null) {
			return true;
		}
		return false;
	}
}
