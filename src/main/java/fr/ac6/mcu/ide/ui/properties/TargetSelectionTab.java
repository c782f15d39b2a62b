/*
 * Project property tab for choosing the target series, MCU and board of a managed-build
 * configuration, kept in two toolchain options found by superclass id. Three combos are chained:
 * each modify listener calls updateCombo when its text becomes a new non-empty value, and
 * updateCombo narrows or resets the other combos from the Family, Mcu and Board tree held by
 * MCUIdeResources. updateData loads the option values into the combos when a configuration is
 * shown. A board change writes both options into the configuration being edited, and performApply
 * copies them from the source description's configuration to the destination's.
 */
package fr.ac6.mcu.ide.ui.properties;

import fr.ac6.mcu.ide.MCUIdePlugin;
import fr.ac6.mcu.ide.MCUIdeResources;
import fr.ac6.mcu.ide.core.Board;
import fr.ac6.mcu.ide.core.Family;
import fr.ac6.mcu.ide.core.ITargetPart;
import fr.ac6.mcu.ide.core.Mcu;

import java.util.ArrayList;
import java.util.Collections;

import org.eclipse.cdt.core.settings.model.ICResourceDescription;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.ui.properties.AbstractCBuildPropertyTab;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class TargetSelectionTab extends AbstractCBuildPropertyTab {

	/**
	 * These keys tell updateCombo which combo changed.
	 */
	public static final String COMBO_FAMILY_UPDATE = "family";
	public static final String COMBO_MCU_UPDATE = "mcu";
	public static final String COMBO_BOARD_UPDATE = "board";
	
	private IConfiguration config;
	private IToolChain toolchain;

	private Combo comboFamily;
	private Combo comboMcu;
	private Combo comboBoard;
	/**
	 * Holds the last text each listener saw; because it starts empty, the first non-empty value
	 * always counts as a change.
	 */
	private String prevFamily = "";
	private String prevMcu = "";
	private String prevBoard = "";
	
	/**
	 * Full lists of supported targets, fetched once when the tab is constructed and used only to
	 * fill the combos at first.
	 */
	private ArrayList<Board> listBoards = MCUIdeResources.getInstance().getListSupportedBoards();
	private ArrayList<Mcu> listMcus = MCUIdeResources.getInstance().getListSupportedMcus();
	private ArrayList<Family> listFamilies = MCUIdeResources.getInstance().getListSupportedShowFamilies();
	
	@Override
	public void createControls(Composite parent) {
		super.createControls(parent);
		usercomp.setLayout(new GridLayout(1, false));
		
		createTab();
		
	}
	
	private void createTab () {
		
		/* Common target part */
		Group g1 = setupGroup(usercomp, "Target", 2, GridData.FILL_HORIZONTAL);
		
		/* Series */
		setupLabel(g1, "Series:", 1, GridData.BEGINNING);
		comboFamily = new Combo(g1, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
		comboFamily.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Combo selection listener
		comboFamily.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				if (!comboFamily.getText().isEmpty() && !comboFamily.getText().equals(prevFamily)) {
					updateCombo(COMBO_FAMILY_UPDATE);
				}
				// Save previous value
				prevFamily = comboFamily.getText();
			}
		});
		
		/* Mcu */
		setupLabel(g1, "Mcu:", 1, GridData.BEGINNING);
		comboMcu = new Combo(g1, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
		comboMcu.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Combo selection listener
		comboMcu.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				if (!comboMcu.getText().isEmpty() && !comboMcu.getText().equals(prevMcu)) {
					updateCombo(COMBO_MCU_UPDATE);
				}
				// Save previous value
				prevMcu = comboMcu.getText();
			}
		});
		
		/* Board */
		setupLabel(g1, "Board:", 1, GridData.BEGINNING);
		// Unlike the other two combos, the board combo is not read-only, so its text can be typed
		// and need not match an item.
		comboBoard = new Combo(g1, SWT.BORDER | SWT.DROP_DOWN);
		comboBoard.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Combo selection listener
		comboBoard.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// A board change is the only step that writes the MCU and board texts into the
				// toolchain options.
				if (!comboBoard.getText().isEmpty() && !comboBoard.getText().equals(prevBoard)) {
					updateCombo(COMBO_BOARD_UPDATE);
					updateTmpResources();
				}
				// Save previous value
				prevBoard = comboBoard.getText();
			}
		});
		
		/* Warning Text */
		Composite msgComposite = new Composite(usercomp, SWT.NONE);
		msgComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		msgComposite.setLayout(new GridLayout(2, false));
		// Warning
		Label lIcon = new Label(msgComposite, SWT.NONE);
		lIcon.setImage(MCUIdePlugin.getImageDescriptor("icons/warning_icon.png").createImage());
		// Each icon image is created for its own label and disposed with that label, since SWT
		// images hold system resources until they are disposed.
		lIcon.addDisposeListener(e -> ((Label) e.widget).getImage().dispose());
		Text tWarning = new Text(msgComposite, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY | SWT.TRANSPARENT);
		tWarning.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		tWarning.setText("Changing target on existing executable or static library C/C++ project is highly NOT recommanded, "
				+ "dependencies and options might not be valid anymore. You have to manually reconfigure the project.");
		// Info
		lIcon = new Label(msgComposite, SWT.NONE);
		lIcon.setImage(MCUIdePlugin.getImageDescriptor("icons/info_icon.png").createImage());
		lIcon.addDisposeListener(e -> ((Label) e.widget).getImage().dispose());
		Text tInfo = new Text(msgComposite, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY | SWT.TRANSPARENT);
		tInfo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		tInfo.setText("If you need to work on another board. It is better to create a new project.");
		
		initialize();
		
	}
	
	private void initialize () {
		
		/* Combo family */
		comboFamily.removeAll();
		for(Family family : listFamilies) {
			comboFamily.add(family.getName());
		}
		// Only the series gets a default selection; the MCU and board combos start with every
		// supported name and nothing selected.
		comboFamily.select(0); // Set first value as selected
		/* Combo Mcu */
		comboMcu.removeAll();
		for(Mcu mcu : listMcus) {
			comboMcu.add(mcu.getName());
		}
		/* Combo Board */
		comboBoard.removeAll();
		for(Board board : listBoards) {
			comboBoard.add(board.getName());
		}
	}
	
	@Override
	public boolean canBeVisible() {
		
		// The tab is hidden for non-project pages and for projects without the MCU nature. It is
		// also hidden when reading the nature throws CoreException, which is printed and falls
		// through to false.
		if(page.isForProject()) {
			// Check nature, show only for MCU projects
			try {
				IProjectNature nature = page.getProject().getNature("fr.ac6.mcu.ide.core.MCUProjectNature");
				if(nature != null) return true;
				else return false;
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	protected void performApply(ICResourceDescription src, ICResourceDescription dst) {
		
		if(page.isForProject()) {
		
			IConfiguration srcCfg = getCfg(src.getConfiguration());
			IConfiguration dstCfg = getCfg(dst.getConfiguration());
			
			// Values are read from the source configuration's options and written to the same
			// options of the destination; a BuildException on the first write also skips the
			// second and is only printed.
			IOption mcuOpt = srcCfg.getToolChain().getOptionBySuperClassId("fr.ac6.managedbuild.option.gnu.cross.mcu");
			IOption boardOpt = srcCfg.getToolChain().getOptionBySuperClassId("fr.ac6.managedbuild.option.gnu.cross.board");
			
			try {
				dstCfg.getToolChain().getOptionBySuperClassId("fr.ac6.managedbuild.option.gnu.cross.mcu").setValue(mcuOpt.getStringValue());
				dstCfg.getToolChain().getOptionBySuperClassId("fr.ac6.managedbuild.option.gnu.cross.board").setValue(boardOpt.getStringValue());
			} catch (BuildException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void updateTmpResources() {
		
		try {
			// getCfg() with no argument is the configuration the page is currently editing. A
			// missing option is skipped, and an option already equal to the combo text is left
			// untouched.
			IOption mcuOpt = getCfg().getToolChain().getOptionBySuperClassId("fr.ac6.managedbuild.option.gnu.cross.mcu");
			IOption boardOpt = getCfg().getToolChain().getOptionBySuperClassId("fr.ac6.managedbuild.option.gnu.cross.board");
			
			if(mcuOpt != null && !mcuOpt.getStringValue().equals(comboMcu.getText())) {
				mcuOpt.setValue(comboMcu.getText());
			}
			if(boardOpt != null && !boardOpt.getStringValue().equals(comboBoard.getText())) {
				boardOpt.setValue(comboBoard.getText());
			}
		} catch (BuildException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void performDefaults() {
		// Not used
	}

	@Override
	protected void updateButtons() {
		// Not used
	}

	@Override
	protected void updateData(ICResourceDescription cfgd) {
				
		if(cfgd == null) return;
		
		// The configuration and its toolchain are kept so update can read the options; a null
		// description leaves the combos as they are.
		config = getCfg(cfgd.getConfiguration());
		toolchain = config.getToolChain();

		update();
	}
	
	private void update () {
		
		try {
			IOption mcuOpt = toolchain.getOptionBySuperClassId("fr.ac6.managedbuild.option.gnu.cross.mcu");
			IOption boardOpt = toolchain.getOptionBySuperClassId("fr.ac6.managedbuild.option.gnu.cross.board");
		
			if(mcuOpt != null) {
				// Setting the MCU text can fire its listener and cascade into the series and board
				// combos, so the board text is set afterwards, once that cascade has refilled the
				// board list.
				comboMcu.setText(mcuOpt.getStringValue());
			}
			if(boardOpt != null) {
				comboBoard.setText(boardOpt.getStringValue());
			}
					
		} catch (BuildException e) {
			e.printStackTrace();
		}
	}
	
	private void updateFamilyFromMcuCombo (Mcu mcu) {

		// Change combo family index
		if(!mcu.getParent().getName().equals(comboFamily.getText())) {
			comboFamily.setText(mcu.getParent().getName());
		}
	}
	
	private void updateMcuFamilyFromBoardCombo(Board board) {
		// Change combo MCU & family indexes
		if(!board.getParent().getName().equals(comboMcu.getText())) {
			// Seeding an empty prevMcu makes the MCU listener treat the following setText as no
			// change, so no MCU cascade runs for it. Example: with prevMcu "" and board parent
			// "X", prevMcu becomes "X", and setText("X") then matches it.
			if(prevMcu.isEmpty()) prevMcu = board.getParent().getName();
			comboMcu.setText(board.getParent().getName());
		}
	}
	
	private void updateMcuBoardFromFamilyCombo (Family family) {
		// This local value is distinct from the prevMcu field; it is used to reselect the MCU
		// after its list is replaced.
		String prevMcu = comboMcu.getText() ; // Save current value
		// Remove old MCU items
		comboMcu.removeAll();
		// Replace new MCU items
		ArrayList<String> listMcuName = new ArrayList<>(); // Store all the MCU names
		// The board list is emptied here and refilled below from whichever MCU selection results.
		comboBoard.removeAll();
		for(ITargetPart target : family.getChildren()) {
			// Add MCU to available items
			listMcuName.add(target.getName());
		}
		// Set items
		setComboItems(comboMcu, listMcuName, prevMcu);
		// Manage prev MCU name
		if(comboMcu.getText().isEmpty()) {
			ArrayList<Mcu> listMcus = new ArrayList<>();
			for(String mcuName : listMcuName) {
				listMcus.add(MCUIdeResources.getInstance().getMcu(mcuName));
			}
			updateBoardFromMcusCombo(listMcus);
		}
		else {
			updateBoardFromMcuCombo(MCUIdeResources.getInstance().getMcu(comboMcu.getText()));
		}
	}
	
	private void setComboItems (Combo combo, ArrayList<String> listItems, String prevValue) { 

		int idx = 0;

		// Sorting works in place, so the caller's list is reordered too. removeAll also clears the
		// combo text. Example: items [B, A] with prevValue A become [A, B] and index 0 is
		// selected; a null, empty or absent prevValue leaves nothing selected.
		Collections.sort(listItems);	// Sort to get in alphabetical order
		String[] listItemsArray = listItems.toArray(new String[0]); 
			
		// Set available items
		combo.removeAll();
		combo.setItems(listItemsArray);

		// Set previous value if possible
		if(prevValue != null && !prevValue.isEmpty()) {
			for (idx = 0; idx < listItemsArray.length; idx++) {
				if (prevValue.equals(listItemsArray[idx])) {
					combo.select(idx);
					break;
				}
			}
		}
	}
	
	private void updateBoardFromMcuCombo (Mcu mcu) {
		String prevBoard = comboBoard.getText() ; // Save current value
		// Collect the boards of the selected MCU
		ArrayList<String> listBoardName = new ArrayList<>(); // Store all the board names
		for(ITargetPart target : mcu.getChildren()) {
			// Add board to available items
			listBoardName.add(target.getName());
		}
		// Set items
		setComboItems(comboBoard, listBoardName, prevBoard);
	}
	
	private void updateBoardFromMcusCombo (ArrayList<Mcu> listMcus) {
		String prevBoard = comboBoard.getText() ; // Save current value
		// Collect the boards of all given MCUs
		ArrayList<String> listBoardName = new ArrayList<>(); // Store all the board names
		for(Mcu mcu : listMcus) {
			// Each MCU's boards are appended in turn, and setComboItems then sorts the combined
			// list.
			for(ITargetPart target : mcu.getChildren()) {
				// Add board to available items
				listBoardName.add(target.getName());
			}
		}
		// Set items
		setComboItems(comboBoard, listBoardName, prevBoard);
	}
	
	/**
	 * Manage combo content and auto-set 
	 * @param comboSelected
	 */
	private void updateCombo (String comboSelected) {
		
		// Get given combo value
		String prevFamilyName = comboFamily.getText();	// Get combo previous value
		Family family = null;
		String prevMcuName = comboMcu.getText();		// Get combo previous value
		Mcu mcu = null;
		String prevBoardName = comboBoard.getText();	// Get combo previous value
		Board board = null;
		// Store objects if necessary
		if(prevFamilyName != null && !prevFamilyName.isEmpty()) family = MCUIdeResources.getInstance().getFamily(prevFamilyName);
		if(prevMcuName != null && !prevMcuName.isEmpty()) mcu = MCUIdeResources.getInstance().getMcu(prevMcuName);
		if(prevBoardName != null && !prevBoardName.isEmpty()) board = MCUIdeResources.getInstance().getBoard(prevBoardName);
		
		// A series change rebuilds the MCU and board lists. An MCU change aligns the series and
		// lists that MCU's boards. A board change sets its parent MCU.
		if(comboSelected.equals(COMBO_FAMILY_UPDATE)) {
			if(family != null) {
				updateMcuBoardFromFamilyCombo(family);
			}
		}
		else if(comboSelected.equals(COMBO_MCU_UPDATE)) {
			if(mcu != null) {
				updateFamilyFromMcuCombo(mcu);
				updateBoardFromMcuCombo(mcu);
			}
		}
		else if(comboSelected.equals(COMBO_BOARD_UPDATE)) {
			if(board != null) {
				updateMcuFamilyFromBoardCombo(board);
				// A series change on the way empties the board combo; the chosen board is set back
				if(comboBoard.getText().isEmpty()) comboBoard.setText(prevBoardName);
			}
		}
	}
	
}
