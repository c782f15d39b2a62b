/*
 * Drives three cascading read-only combos, series then MCU then board, filled from
 * MCUIdeResources, and keeps the chosen board in boardName, which decides whether the page is
 * complete. Selecting a series refreshes the MCU and board combos, and selecting an MCU refreshes
 * the boards. Selecting a board walks up its parent MCU and series via selectBoard to bring all
 * three combos in line. createControl builds and fills the widgets, so the update methods need it
 * to have run first. A board defined in NewBoardDialog is marked custom, added to the supported
 * boards unless its id is already there, and selected.
 */
package fr.ac6.mcu.ide.ui.wizards;

import fr.ac6.mcu.ide.MCUIdeResources;
import fr.ac6.mcu.ide.core.Board;
import fr.ac6.mcu.ide.core.Family;
import fr.ac6.mcu.ide.core.ITargetPart;
import fr.ac6.mcu.ide.core.Mcu;
import fr.ac6.mcu.ide.ui.dialogs.NewBoardDialog;

import java.util.ArrayList;
import java.util.Collections;

import org.eclipse.cdt.managedbuilder.ui.wizards.MBSCustomPage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * First MCU wizard page: the user picks the board (series, then MCU, then board) or defines a new
 * one. The project-structure pages read the choice through getBoardName.
 */
public class SetConfigWizardPage extends MBSCustomPage {

	public static final String	PAGE_ID				= "fr.ac6.mcu.ide.build.SetConfigWizardPage";
	public static final String	PAGE_NAME			= "SetConfigWizardPage";
	public static final String	PAGE_TITLE			= "Target Configuration";
	public static final String	PAGE_DESCRIPTION	= "Select the board of the project";

	/** Composite definition */
	private Composite	composite;
	private Combo		comboFamily;
	private Combo		comboMcu;
	private Combo		comboBoard;
	private Button		btnNewBoard;

	/** Attributes */
	private String		boardName = "";

	/**
	 * pageID is the MBSCustomPage field, set here to this page's constant id.
	 */
	public SetConfigWizardPage() {
		pageID = PAGE_ID;
	}

	@Override
	protected boolean isCustomPageComplete() {
		// Complete once any board is selected; a series without boards or an emptied board combo
		// makes it incomplete again.
		return !boardName.isEmpty();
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

		Group group = new Group(composite, SWT.NONE);
		group.setText("Target");
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		/* Series */
		Label lFamily = new Label(group, SWT.NONE);
		lFamily.setText("Series:");
		comboFamily = new Combo(group, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
		comboFamily.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Selection listeners only fire on user choices, so the updates below do not cascade
		comboFamily.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateFromFamily();
			}
		});

		/* Mcu */
		Label lMcu = new Label(group, SWT.NONE);
		lMcu.setText("Mcu:");
		comboMcu = new Combo(group, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
		comboMcu.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		comboMcu.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateFromMcu();
			}
		});

		/* Board */
		Label lBoard = new Label(group, SWT.NONE);
		lBoard.setText("Board:");
		comboBoard = new Combo(group, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
		comboBoard.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		comboBoard.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A name that is not found leaves every combo and boardName as they were.
				Board board = MCUIdeResources.getInstance().getBoard(comboBoard.getText());
				if (board != null) {
					selectBoard(board);
				}
			}
		});

		/* New board */
		btnNewBoard = new Button(composite, SWT.PUSH);
		btnNewBoard.setText("New board...");
		btnNewBoard.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				createNewBoard();
			}
		});

		// Must follow widget creation, since it fills and selects the combos.
		initialize();
	}

	private void initialize() {
		comboFamily.removeAll();
		for (Family family : MCUIdeResources.getInstance().getListSupportedShowFamilies()) {
			comboFamily.add(family.getName());
		}
		// First series selected by default, which selects its first board
		comboFamily.select(0);
		// With no series listed, select(0) selects nothing and updateFromFamily gets empty text.
		updateFromFamily();
	}

	/**
	 * Lists the MCUs of the selected series, keeping the current MCU when it belongs to it; with
	 * no MCU chosen, the first board of the series is selected.
	 */
	private void updateFromFamily() {
		// An unknown series leaves the MCU and board combos untouched.
		Family family = MCUIdeResources.getInstance().getFamily(comboFamily.getText());
		if (family == null) {
			return;
		}

		updateMcus(family, comboMcu.getText());

		// A non-empty MCU text here means an MCU is still selected, so boards come from it alone;
		// otherwise the boards of every MCU in the series are gathered.
		if (!comboMcu.getText().isEmpty()) {
			updateFromMcu();
			return;
		}

		ArrayList<String> listBoardName = new ArrayList<String>();
		for (ITargetPart mcu : family.getChildren()) {
			for (ITargetPart target : mcu.getChildren()) {
				listBoardName.add(target.getName());
			}
		}
		// Sorted by name so the pick is stable: boards "B2" and "A1" from two MCUs give "A1", and
		// selectBoard then shows its MCU and series.
		Collections.sort(listBoardName);

		// No board in the series: the board combo is emptied and the page becomes incomplete.
		if (listBoardName.isEmpty()) {
			comboBoard.removeAll();
			boardName = "";
		}
		else {
			selectBoard(MCUIdeResources.getInstance().getBoard(listBoardName.get(0)));
		}
	}

	/**
	 * Lists the boards of the selected MCU.
	 */
	private void updateFromMcu() {
		Mcu mcu = MCUIdeResources.getInstance().getMcu(comboMcu.getText());
		if (mcu != null) {
			updateBoards(mcu.getChildren());
		}
	}

	private void updateMcus(Family family, String prevMcu) {
		ArrayList<String> listMcuName = new ArrayList<String>();
		for (ITargetPart target : family.getChildren()) {
			listMcuName.add(target.getName());
		}
		NewBoardDialog.setComboItems(comboMcu, listMcuName, prevMcu);
	}

	/**
	 * Fills the board combo, keeping the current board when listed, else selecting the first one.
	 */
	private void updateBoards(ArrayList<ITargetPart> listBoards) {
		ArrayList<String> listBoardName = new ArrayList<String>();
		for (ITargetPart target : listBoards) {
			listBoardName.add(target.getName());
		}
		NewBoardDialog.setComboItems(comboBoard, listBoardName, comboBoard.getText());

		// When the previous board is not in the new list, the first one is taken, so a previous
		// "A1" against ["C3", "D4"] gives "C3"; with no items, boardName ends up empty.
		if (comboBoard.getSelectionIndex() < 0 && comboBoard.getItemCount() > 0) {
			comboBoard.select(0);
		}
		boardName = comboBoard.getText();
	}

	/**
	 * Selects the board with its series and MCU.
	 */
	private void selectBoard(Board board) {
		// A board's parent is taken to be an Mcu and an MCU's parent a Family; a board without a
		// parent only sets the board combo.
		Mcu mcu = (Mcu) board.getParent();
		if (mcu != null) {
			Family family = (Family) mcu.getParent();
			if (family != null) {
				comboFamily.setText(family.getName());
				updateMcus(family, mcu.getName());
			}
			updateBoards(mcu.getChildren());
		}
		// Set after updateBoards, which may have picked the first board, so the requested board
		// wins.
		comboBoard.setText(board.getName());
		// Read back from the combo so boardName matches what the combo shows.
		boardName = comboBoard.getText();
	}

	/**
	 * Opens the new board dialog; the board defined there is added to the supported boards and
	 * selected.
	 */
	private void createNewBoard() {
		NewBoardDialog dialog = new NewBoardDialog(getControl().getShell());
		dialog.setDefaultFamily(comboFamily.getText());
		dialog.setDefaultMcu(comboMcu.getText());

		// Both a positive answer and a non-null board are needed before anything changes.
		if (dialog.open() && dialog.getNewBoard() != null) {
			Board nBoard = dialog.getNewBoard();
			nBoard.setCustom(true);

			ArrayList<Board> listBoards = MCUIdeResources.getInstance().getListSupportedBoards();
			boolean known = false;
			for (Board b : listBoards) {
				// Matched by id, not name; a board whose id is already known is not added again,
				// yet it is still selected below.
				if (b.getId().equals(nBoard.getId())) {
					known = true;
				}
			}
			if (!known) {
				listBoards.add(nBoard);
			}

			selectBoard(nBoard);

			// Refreshes Next and Finish, since the page's completeness changed without a user
			// selection.
			if (wizard != null && wizard.getContainer() != null) {
				wizard.getContainer().updateButtons();
			}
		}
	}

	/**
	 * Name of the chosen board, empty while none is chosen.
	 */
	public String getBoardName() {
		return boardName;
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
	 * Ignored: the title, description and image always come from the constants and the wizard.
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
		composite.setVisible(visible);
	}

	@Override
	public void dispose() {
	}
}
