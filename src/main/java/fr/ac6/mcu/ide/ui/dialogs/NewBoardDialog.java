/*
 * An SWT modal dialog that lets the user either define a custom board from a chosen series, MCU,
 * debug device and debug interface, or import one from an XML board definition file plus an
 * OpenOCD .cfg script. open() builds the widgets, calls initialize() to load the combos and apply
 * template or default values, then runs its own event loop until the shell is disposed and returns
 * isOk. Edits to the form mostly end in updateValid, which enables OK only while isFormValid
 * passes for the selected radio mode. OK runs createNewBoard or createNewBoardFrom, which write or
 * copy files under the roaming board directory and set nBoard and isOk; callers read the board
 * through getNewBoard after open returns.
 */
package fr.ac6.mcu.ide.ui.dialogs;

import fr.ac6.mcu.ide.IMCUIdeConstants;
import fr.ac6.mcu.ide.MCUIdePlugin;
import fr.ac6.mcu.ide.MCUIdeResources;
import fr.ac6.mcu.ide.core.Board;
import fr.ac6.mcu.ide.core.Family;
import fr.ac6.mcu.ide.core.ITargetPart;
import fr.ac6.mcu.ide.core.Mcu;
import fr.ac6.mcu.ide.engine.OpenOCDScriptGenerator;
import fr.ac6.mcu.ide.parser.TargetsParser;
import fr.ac6.mcu.ide.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.xml.sax.SAXException;

public class NewBoardDialog extends Dialog {

	/**
	 * Mode codes passed to updateChoice by the two radio buttons' listeners.
	 */
	private static final int DEFINE_NEW_BOARD = 0;
	private static final int DEFINE_BOARD_FROM = 1;

	private static final String PAGE_TITLE = "New board definition";

	private static final String DEFINE_BOARD_LABEL = "Define new board";
	private static final String IMPORT_BOARD_LABEL = "Import from definition file";
	private static final String CHIP_GROUP_LABEL = "Select board chip";
	private static final String SELECT_SERIE_LABEL = "Select series :";
	private static final String SELECT_MCU_LABEL = "Select mcu :";

	// widget ------------------------------------------
	private Button radioNew;
	private Button radioFrom;

	private Text textPath;
	private Button bBrowse;

	private Text textOpenocd;
	private Button bBrowseOpenOcd;

	private Label lIcon;
	private Label lMsg;

	private Text textName;

	private Combo comboParentFamily;
	private Combo comboMcu;
	private Combo comboDbgDEV;
	private Combo comboDbgIF;

	private Button btnOk;
	private Button btnCancel;
	// -------------------------------------------------

	private boolean isOk = false;

	private ArrayList<Mcu> listAllMcus;
	/**
	 * Supplies the series names that initialize adds to comboParentFamily.
	 */
	private ArrayList<Family> listAllFamilies;
	/**
	 * Set through setDefaultFamily and setDefaultMcu before open(); an empty string means no
	 * default, and both are ignored when templateBoard is set.
	 */
	private String defaultFamily = "";
	private String defaultMcu = "";

	/**
	 * The board handed out by getNewBoard, built by createNewBoard or taken over from
	 * importedBoard.
	 */
	private Board nBoard;
	/**
	 * First board parsed from the selected definition file; it keeps the last successful parse
	 * until another file parses.
	 */
	private Board importedBoard;
	/**
	 * Optional board whose series, MCU, debug device and debug interface prefill the new-board
	 * form; its parent is the MCU and the MCU's parent is the series.
	 */
	private Board templateBoard;

	/**
	 * Keys of the supported debug device map, captured at construction and loaded into comboDbgDEV
	 * by initialize.
	 */
	String[] listDbgDEV;


	public NewBoardDialog(Shell parent) {
		super(parent);
		listAllMcus = MCUIdeResources.getInstance().getListSupportedMcus();
		listAllFamilies = MCUIdeResources.getInstance().getListSupportedShowFamilies();
		listDbgDEV = OpenOCDScriptGenerator.getMapSupportedDebugDev().keySet().toArray(new String[0]);
	}

	/**
	 * Same as the one-argument constructor, but keeps a template that setDefault reads when the
	 * dialog opens.
	 */
	public NewBoardDialog(Shell parent, Board templateBoard) {
		super(parent);
		this.templateBoard = templateBoard;
		listAllMcus = MCUIdeResources.getInstance().getListSupportedMcus();
		listAllFamilies = MCUIdeResources.getInstance().getListSupportedShowFamilies();
		listDbgDEV = OpenOCDScriptGenerator.getMapSupportedDebugDev().keySet().toArray(new String[0]);
	}

	private String getTitle() {
		return PAGE_TITLE;
	}

	/**
	 * Blocks until the shell is disposed by OK, Cancel or the close box, and returns true only
	 * when a board definition was created or imported; closing through the title bar leaves isOk
	 * false.
	 */
	public boolean open() {
		Shell parent = getParent();
		Display display = parent.getDisplay();

		final Shell shell = new Shell(parent, SWT.TITLE | SWT.CLOSE | SWT.BORDER
				| SWT.APPLICATION_MODAL | SWT.RESIZE);

		shell.setMinimumSize(440, 400);
		shell.setText(getTitle());

		Image imgIcon = MCUIdePlugin.getImageDescriptor("icons/openstm32_icon_16.png").createImage();
		shell.setImage(imgIcon);
		// The image is created here, so it is disposed with the shell to release its native
		// resource.
		shell.addDisposeListener(e -> imgIcon.dispose());

		GridLayout mainlayout = new GridLayout();
		mainlayout.marginHeight = 10;
		mainlayout.marginWidth = 10;
		shell.setLayout(mainlayout);

		Label lSource = new Label(shell, SWT.NONE);
		lSource.setText("Select :");

		Composite choiceComposite = new Composite(shell, SWT.NONE);
		GridLayout choiceLayout = new GridLayout();
		choiceLayout.numColumns = 2;
		choiceLayout.makeColumnsEqualWidth = true;
		choiceComposite.setLayout(choiceLayout);
		choiceComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true));

		radioNew = new Button(choiceComposite, SWT.RADIO);
		radioNew.setText(DEFINE_BOARD_LABEL);
		radioNew.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				// SWT sends a selection event to the radio being deselected as well, so checking
				// getSelection makes only the newly chosen radio switch the mode.
				if (radioNew.getSelection()) {
					updateChoice(DEFINE_NEW_BOARD);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		radioFrom = new Button(choiceComposite, SWT.RADIO);
		radioFrom.setText(IMPORT_BOARD_LABEL);
		radioFrom.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				if (radioFrom.getSelection()) {
					updateChoice(DEFINE_BOARD_FROM);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		Label lSep = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL);
		lSep.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite composite = new Composite(shell, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true));

		Label lFile = new Label(composite,  SWT.NONE);
		lFile.setText("Select definition file :");
		lFile.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));

		textPath = new Text(composite, SWT.BORDER);
		textPath.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		textPath.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {

				String path = textPath.getText();

				// Only an existing file is parsed; a partial or wrong path just revalidates,
				// keeping any board parsed earlier in importedBoard.
				if (!path.isEmpty()) {
					File configFile = new File(path);

					// isFile rejects directories and paths that do not exist yet, so typing a path
					// character by character only parses once it names a real file.
					if (configFile != null && configFile.isFile()) {
						updateDefinition(configFile);
					}
				}

				updateValid();
			}
		});

		bBrowse = new Button(composite, SWT.PUSH);
		bBrowse.setText("Browse");
		bBrowse.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(shell.getShell(), SWT.NONE);
				dialog.setText("Select board definition file");

				String[] filterExt = { "*.xml" };
				dialog.setFilterExtensions(filterExt);

				String filepath = dialog.open();

				if (filepath != null) {
					// A name picked without the .xml ending is dropped and the field stays
					// unchanged; setting the text fires the modify listener above, which parses
					// the file.
					if (filepath.endsWith(".xml")) {
						textPath.setText(filepath);
					}
				}
			}
		});

		Label lOocd = new Label(composite,  SWT.NONE);
		lOocd.setText("Select openocd script :");
		lOocd.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));

		textOpenocd = new Text(composite, SWT.BORDER);
		textOpenocd.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		textOpenocd.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {

				// The script path is only checked for being non-empty here; whether the file
				// exists matters only when createNewBoardFrom copies it.
				updateValid();
			}
		});

		bBrowseOpenOcd = new Button(composite, SWT.PUSH);
		bBrowseOpenOcd.setText("Browse");
		bBrowseOpenOcd.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(shell.getShell(), SWT.NONE);
				dialog.setText("Select OpenOCD script file");

				String[] filterExt = { "*.cfg" };
				dialog.setFilterExtensions(filterExt);

				String filepath = dialog.open();

				if (filepath != null) {
					if (filepath.endsWith(".cfg")) {
						textOpenocd.setText(filepath);
					}
				}
			}
		});

		Label lSeparator = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		lSeparator.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));

		Composite msgComposite = new Composite(composite, SWT.NONE);
		GridLayout msgLayout = new GridLayout();
		msgLayout.numColumns = 2;
		msgComposite.setLayout(msgLayout);
		msgComposite.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, false, 3, 1));

		lIcon = new Label(msgComposite, SWT.NONE);
		lIcon.setImage(MCUIdePlugin.getImageDescriptor("icons/error_icon.png").createImage());
		// The error image is created for this label, so it is disposed together with the label.
		lIcon.addDisposeListener(e -> lIcon.getImage().dispose());

		lMsg = new Label(msgComposite, SWT.NONE);
		// The message is hidden by initialize and shown or hidden by updateMsg as the typed name
		// matches an existing board.
		lMsg.setText("This board already exists");
		lMsg.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_DARK_RED));

		Label lName = new Label (composite, SWT.NONE);
		lName.setText("Enter new board name :");
		lName.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));

		textName = new Text(composite, SWT.BORDER);
		textName.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		// e.text holds the inserted or pasted text, and a single disallowed character rejects the
		// whole insertion: pasting "my board" is refused because of the space, while "my_board-2"
		// passes; deletions carry empty text and always pass.
		textName.addListener(SWT.Verify, new Listener() {
			@Override
			public void handleEvent(Event e) {
				String string = e.text;
				char[] chars = new char[string.length()];
				string.getChars(0, chars.length, chars, 0);
				for (int i = 0; i < chars.length; i++) {
					if (!('0' <= chars[i] && chars[i] <= '9') // numeric
							&& !('a' <= chars[i] && chars[i] <= 'z') // alphabet lower case
							&& !('A' <= chars[i] && chars[i] <= 'Z') // alphabet upper case
							&& !(chars[i] == '-')
							&& !(chars[i] == '_')) {
						// not allowed
						e.doit = false;
						return;
					}
				}
			}
		});

		textName.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// The duplicate message is only recomputed for a non-empty name, so clearing the
				// field leaves it as it was.
				if (!textName.getText().isEmpty()) {
					updateMsg(boardExists(textName.getText()));
				}

				updateValid();
			}
		});

		Group groupParent = new Group(composite, SWT.NONE);
		groupParent.setText(CHIP_GROUP_LABEL);
		groupParent.setLayout(layout);
		groupParent.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));

		Label lParentFamily = new Label(groupParent,  SWT.NONE);
		lParentFamily.setText(SELECT_SERIE_LABEL);
		lParentFamily.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));

		comboParentFamily = new Combo(groupParent, SWT.BORDER | SWT.READ_ONLY);
		comboParentFamily.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		// Choosing a series rebuilds the MCU list from that family; if getFamily finds nothing for
		// the name, the MCU list is left as it was.
		comboParentFamily.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				if (!comboParentFamily.getText().isEmpty()) {
					Family f = MCUIdeResources.getInstance().getFamily(comboParentFamily.getText());
					updateMcusFromFamilyCombo(f);
				}

				updateValid();
			}
		});

		Label lMcu = new Label(groupParent,  SWT.NONE);
		lMcu.setText(SELECT_MCU_LABEL);
		lMcu.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));

		// The MCU combo is editable, so it can hold any typed text; isFormValid accepts it only
		// when getMcu resolves the name.
		comboMcu = new Combo(groupParent, SWT.NONE);
		comboMcu.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		comboMcu.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				updateValid();
			}
		});

		Label lDbgDEV = new Label(composite, SWT.NONE);
		lDbgDEV.setText("Debug device :");
		lDbgDEV.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));

		comboDbgDEV = new Combo(composite, SWT.NONE);
		comboDbgDEV.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		comboDbgDEV.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent evt) {
				updateValid();
			}
		});
		// Changing the debug device replaces the interface items with the list the map holds for
		// that device; a typed name that is not a key leaves the old items in place, and
		// validation follows selection events instead.
		comboDbgDEV.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				if (comboDbgDEV != null && !comboDbgDEV.getText().isEmpty()) {
					ArrayList<String> arrayDbgIF = OpenOCDScriptGenerator.getMapSupportedDebugDev().get(comboDbgDEV.getText());

					if (arrayDbgIF != null) {
						comboDbgIF.setItems(arrayDbgIF.toArray(new String[0]));
					}
				}
			}
		});

		Label lDbgIF = new Label(composite, SWT.NONE);
		lDbgIF.setText("Debug interface :");
		lDbgIF.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));

		comboDbgIF = new Combo(composite, SWT.NONE);
		comboDbgIF.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		comboDbgIF.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent evt) {
				updateValid();
			}
		});

		Label lSep2 = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL);
		lSep2.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));

		Composite btnComposite = new Composite(shell, SWT.NONE);
		GridLayout btnLayout = new GridLayout();
		btnLayout.numColumns = 2;
		btnLayout.makeColumnsEqualWidth = true;
		btnComposite.setLayout(btnLayout);
		btnComposite.setLayoutData(new GridData(SWT.CENTER, SWT.BOTTOM, true, false));

		btnOk = new Button(btnComposite, SWT.PUSH);
		btnOk.setText("Ok");
		btnOk.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		btnOk.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// After either create path the shell is disposed even when creation failed, so a
				// failure still closes the dialog, with open returning false.
				if (isFormValid()) {
					if (radioNew.getSelection()) {
						createNewBoard();
					}
					else if (radioFrom.getSelection()) {
						createNewBoardFrom();
					}

					shell.dispose();
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		btnCancel = new Button(btnComposite, SWT.PUSH);
		btnCancel.setText("Cancel");
		btnCancel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		btnCancel.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				isOk = false;
				shell.dispose();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		initialize();

		shell.pack();
		shell.open();

		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}

		return isOk;
	}

	/**
	 * Null until OK is pressed. After a failed definition or import it may be non-null even when
	 * open() returned false.
	 */
	public Board getNewBoard() {
		return nBoard;
	}

	private void createNewBoard() {
		// The id is the lowercased name while the display name keeps the typed case, e.g.
		// "Nucleo_X" gives id "nucleo_x".
		nBoard = new Board(textName.getText().toLowerCase());
		nBoard.setCustom(true);
		nBoard.setName(textName.getText());

		// getMcu is given the free text of the editable MCU combo; isFormValid only lets a name
		// through that matches a known MCU.
		Mcu mcu = MCUIdeResources.getInstance().getMcu(comboMcu.getText());
		// mcu is non-null here because OK only runs this after isFormValid has resolved the same
		// combo text.
		nBoard.setMcuId(mcu.getId());

		nBoard.setDbgDEV(comboDbgDEV.getText());
		nBoard.setDbgIF(comboDbgIF.getText());

		// The XML definition is written first, then the OpenOCD script into the board folder under
		// the scripts directory; a failure in either leaves isOk false.
		try {
			// Create board definition
			TargetsParser.createBoard(nBoard, MCUIdePlugin.getRoamingLocation() + File.separatorChar + MCUIdeResources.BOARD_DEF_DIR);

			// Create openocd configuration
			OpenOCDScriptGenerator.generate(nBoard, MCUIdePlugin.getRoamingLocation() + File.separatorChar + MCUIdeResources.BOARD_DEF_DIR +
					File.separatorChar + IMCUIdeConstants.OPENOCD_SCRIPTS_DIR + File.separatorChar + "board");
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return;
		} catch (TransformerException e) {
			e.printStackTrace();
			return;
		}

		// Reached only when the board definition was written, so open() returns true.
		isOk = true;
	}

	private void createNewBoardFrom() {

		// importedBoard is only set by updateDefinition; if no definition file has parsed yet it is
		// null, nothing is copied, and isOk stays false.
		nBoard = importedBoard;

		if (nBoard != null) {

			try {
				// Copy board definition file
				File defFile = new File(textPath.getText());
				// copyFileInto keeps the source file name, which the existence checks below rely
				// on.
				FileUtils.copyFileInto(defFile, new File(MCUIdePlugin.getRoamingLocation() + File.separatorChar + MCUIdeResources.BOARD_DEF_DIR));

				// Copy openocd file
				File openOcdFile = new File(textOpenocd.getText());
				FileUtils.copyFileInto(openOcdFile, new File(MCUIdePlugin.getRoamingLocation() + File.separatorChar + MCUIdeResources.BOARD_DEF_DIR +
						File.separatorChar + IMCUIdeConstants.OPENOCD_SCRIPTS_DIR + File.separatorChar + "board"));

				// Ok only if files copied
				File boardDefFileCopy = new File(MCUIdePlugin.getRoamingLocation() + File.separatorChar + MCUIdeResources.BOARD_DEF_DIR, defFile.getName());
				File targetCfgFileCopy = new File(MCUIdePlugin.getRoamingLocation() + File.separatorChar + MCUIdeResources.BOARD_DEF_DIR +
						File.separatorChar + IMCUIdeConstants.OPENOCD_SCRIPTS_DIR + File.separatorChar + "board", openOcdFile.getName());

				// isOk is set only when both copies are found under their original names in the
				// target folders.
				if (boardDefFileCopy.exists() && targetCfgFileCopy.exists()) {
					isOk = true;
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private boolean isFormValid() {

		// The radio mode decides which fields are required; in import mode the name, normally
		// filled from the parsed file, must still be non-empty and not match an existing board.
		if (radioNew.getSelection()) {
			if (textName.getText().isEmpty()
					|| comboParentFamily.getText().isEmpty()
					|| comboMcu.getText().isEmpty()
					|| MCUIdeResources.getInstance().getMcu(comboMcu.getText()) == null
					|| comboDbgDEV.getText().isEmpty()
					|| comboDbgIF.getText().isEmpty()
					|| boardExists(textName.getText()))
				return false;
			else
				return true;
		}
		else if (radioFrom.getSelection()) {
			if (textPath.getText().isEmpty()
					|| textOpenocd.getText().isEmpty()
					|| textName.getText().isEmpty()
					|| boardExists(textName.getText()))
				return false;
			else
				return true;
		}

		// Reached only if neither radio is selected, which keeps OK disabled.
		return false;
	}

	/**
	 * Both names pass through formattedStr before comparison, so two names that formattedStr maps
	 * to the same string count as duplicates.
	 */
	private boolean boardExists(String boardname) {
		for (Board b : MCUIdeResources.getInstance().getListSupportedBoards()) {
			if (MCUIdeResources.formattedStr(b.getName()).equals(MCUIdeResources.formattedStr(boardname)))
				return true;
		}

		return false;
	}

	private void updateMsg(boolean visible) {
		if (lIcon != null)
			lIcon.setVisible(visible);
		if (lMsg != null)
			lMsg.setVisible(visible);
	}

	/**
	 * Enables the widgets of one mode and disables those of the other; the values already in the
	 * disabled fields are kept.
	 */
	private void updateChoice(int choice) {

		if (choice == DEFINE_NEW_BOARD) {
			// disable definition and openocd file fields
			textPath.setEnabled(false);
			bBrowse.setEnabled(false);
			textOpenocd.setEnabled(false);
			bBrowseOpenOcd.setEnabled(false);

			// enable fields
			textName.setEnabled(true);

			comboParentFamily.setEnabled(true);
			comboMcu.setEnabled(true);
			comboDbgDEV.setEnabled(true);
			comboDbgIF.setEnabled(true);
		}
		else if (choice == DEFINE_BOARD_FROM) {
			textPath.setEnabled(true);
			bBrowse.setEnabled(true);
			textOpenocd.setEnabled(true);
			bBrowseOpenOcd.setEnabled(true);

			// disable fields
			textName.setEnabled(false);

			comboParentFamily.setEnabled(false);
			comboMcu.setEnabled(false);
			comboDbgDEV.setEnabled(false);
			comboDbgIF.setEnabled(false);
		}
	}

	/**
	 * Parses the file with TargetsParser and takes only its first board; filling the fields fires
	 * their modify listeners, so the name is checked for duplicates and OK is revalidated. On a
	 * parse error an error dialog is shown and importedBoard keeps its earlier value.
	 */
	private void updateDefinition(File configFile) {
		if (configFile != null && configFile.exists()) {
			TargetsParser targetParser = new TargetsParser(configFile.getAbsolutePath());

			try {
				targetParser.parse();
				if (!targetParser.getListBoards().isEmpty()) {
					importedBoard = targetParser.getListBoards().get(0);

					if (importedBoard != null) {
						textName.setText(importedBoard.getName());
						// A board's parent is its MCU, so this puts the MCU name into the editable
						// MCU combo.
						comboMcu.setText(importedBoard.getParent().getName());
						comboDbgDEV.setText(importedBoard.getDbgDEV());
						comboDbgIF.setText(importedBoard.getDbgIF());
					}
				}
			} catch (IOException e) {
				MCUIdePlugin.errorDialog(getParent(), "Loading board definition error", "Board definition not found", e);
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				MCUIdePlugin.errorDialog(getParent(), "Loading board definition error", "Board definition not found", e);
				e.printStackTrace();
			} catch (SAXException e) {
				MCUIdePlugin.errorDialog(getParent(), "Loading board definition error", "Board definition not found", e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called after edits so that the OK button state always mirrors isFormValid.
	 */
	private void updateValid() {
		if (isFormValid()) {
			btnOk.setEnabled(true);
		}

		else {
			btnOk.setEnabled(false);
		}
	}

	/**
	 * Setting radioNew programmatically does not fire its selection listener, so the import fields
	 * are disabled here by hand instead of through updateChoice.
	 */
	private void initialize() {
		comboDbgDEV.setItems(listDbgDEV);

		for (Family f : listAllFamilies) {
			comboParentFamily.add(f.getName());
		}
		// select first series by default
		comboParentFamily.select(0);

		radioNew.setSelection(true);

		textPath.setEnabled(false);
		bBrowse.setEnabled(false);
		textOpenocd.setEnabled(false);
		bBrowseOpenOcd.setEnabled(false);

		updateMsg(false);

		// Set default board, mcu or series if any
		setDefault();
	}

	/**
	 * The series is set before the MCU because the series modify listener rebuilds the MCU items;
	 * on the read-only series combo setText only takes effect for a name among its items.
	 */
	private void setDefault() {
		if (templateBoard != null) {
			// The template's parent is its MCU and the MCU's parent is the series.
			comboParentFamily.setText(templateBoard.getParent().getParent().getName());
			comboMcu.setText(templateBoard.getParent().getName());
			comboDbgDEV.setText(templateBoard.getDbgDEV());
			comboDbgIF.setText(templateBoard.getDbgIF());
		}
		else {
			if (!defaultFamily.isEmpty()) {
				comboParentFamily.setText(defaultFamily);
			}
			if (!defaultMcu.isEmpty()) {
				comboMcu.setText(defaultMcu);
			}
		}
	}

	private void updateFamilyFromBoardCombo(Board board) {
		if (board != null) {
			updateFamilyFromMcu((Mcu) board.getParent());
		}
	}

	private void updateMcuFromBoardCombo(Board board) {
		if (board != null) {
			comboMcu.setText(board.getParent().getName());
		}
	}

	private void updateFamilyFromMcu(Mcu mcu) {
		if (mcu != null && !mcu.getParent().getName().equals(comboParentFamily.getText())) {
			comboParentFamily.setText(mcu.getParent().getName());
		}
	}

	/**
	 * Fills the MCU combo with the sorted names of the family's children, with nothing selected
	 * because no previous value is given.
	 */
	private void updateMcusFromFamilyCombo(Family family) {
		if (family != null) {
			ArrayList<String> listMcuName = new ArrayList<String>();

			comboMcu.removeAll();

			for (ITargetPart p : family.getChildren()) {
				listMcuName.add(p.getName());
			}

			setComboItems(comboMcu, listMcuName, null);
		}
	}

	/**
	 * Sorts the caller's list in place, replaces the combo items and reselects prevValue if it is
	 * present: items [F4, F1] with prevValue "F4" become [F1, F4] and index 1 is selected; a null
	 * or empty prevValue selects nothing.
	 */
	public static void setComboItems(Combo combo, ArrayList<String> listItems, String prevValue) {
		// sort items alphabetically
		Collections.sort(listItems);
		String[] listItemsArray = listItems.toArray(new String[0]);
		combo.removeAll();
		combo.setItems(listItemsArray);

		if (prevValue != null && !prevValue.isEmpty()) {
			for (int idx = 0; idx < listItemsArray.length; idx++) {
				if (prevValue.equals(listItemsArray[idx])) {
					combo.select((idx));
					break;
				}
			}
		}
	}

	/**
	 * Read by setDefault when the dialog opens, so it must be called before open(), and it only
	 * applies when no template board was given.
	 */
	public void setDefaultFamily(String familyName) {
		this.defaultFamily = familyName;
	}

	/**
	 * Like setDefaultFamily: it must be called before open() and is ignored when a template board
	 * was given.
	 */
	public void setDefaultMcu(String mcuName) {
		this.defaultMcu = mcuName;
	}
}
