/*
 * Holds the target database as one lazily loaded instance: the shipped targets file, then the
 * user's custom board folder, then the additional folder if it exists. Each parsed family, MCU and
 * board is merged through add, so a later file's target that equals a known one overwrites it
 * instead of being appended. Servers are merged without duplicates. Once everything is loaded,
 * boards whose MCU id matches no loaded MCU are removed with an error dialog. Lookups scan the
 * lists in order and return the first match or null.
 */
package fr.ac6.mcu.ide;

import fr.ac6.mcu.ide.core.Board;
import fr.ac6.mcu.ide.core.Family;
import fr.ac6.mcu.ide.core.ITargetPart;
import fr.ac6.mcu.ide.core.Mcu;
import fr.ac6.mcu.ide.parser.TargetsParser;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * The target database: the series, MCUs and boards shipped with the plug-in, then the custom
 * boards of the user and the additional boards.
 */
public class MCUIdeResources {

	/** Custom board definitions folder, under the roaming location */
	public static String BOARD_DEF_DIR = "boards"; //$NON-NLS-1$

	/**
	 * Name of the shipped targets file, found in the plug-in's resources folder.
	 */
	private static final String TARGETS_FILE = "stm32targets.xml"; //$NON-NLS-1$

	/**
	 * Set and loaded once by getInstance().
	 */
	private static MCUIdeResources instance;

	/**
	 * Lists filled by load(); later files can overwrite their entries but never reorder them.
	 */
	private ArrayList<Family> listFamilies = new ArrayList<Family>();
	private ArrayList<Mcu> listMcus = new ArrayList<Mcu>();
	private ArrayList<Board> listBoards = new ArrayList<Board>();
	/**
	 * Server strings from all files, deduplicated, in the order first seen.
	 */
	private ArrayList<String> listServers = new ArrayList<String>();

	private MCUIdeResources() {

	}

	/**
	 * Loads the definitions on first call.
	 */
	public static synchronized MCUIdeResources getInstance() {
		// getInstance is synchronized, so concurrent first calls run the load once and later calls
		// get the same instance.
		if( instance == null ) {
			instance = new MCUIdeResources();
			instance.load();
		}
		return instance;
	}

	/**
	 * @return the string lower case, letters and digits only
	 */
	public static String formattedStr(String str) {
		// Lowercases, then drops everything but a-z and 0-9, e.g. "My Board-2 A" gives
		// "myboard2a".
		return str.toLowerCase().replaceAll( "[^a-z0-9]", "" ); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private void load() {
		try {
			// Shipped targets are marked custom false and tested true; the calls below use
			// true/true for custom boards and false/false for additional ones, and the later files
			// overwrite equal targets.
			loadFile( new File( MCUIdePlugin.getResourceLocation(), TARGETS_FILE ), false, true,
					IMCUIdeConstants.INTERNAL_ERROR_LOADING_BOARD );
		} catch( URISyntaxException | IOException e ) {
			// If the resources folder cannot be located, an error dialog is shown and loading goes
			// on with the custom and additional boards.
			MCUIdePlugin.errorDialog( MCUIdePlugin.getActiveWorkbenchShell(), IMCUIdeConstants.INTERNAL_ERROR_LOADING_BOARD,
					IMCUIdeConstants.INTERNAL_ERROR_LOADING_BOARD_MSG, e );
		}
		loadDirectory( new File( MCUIdePlugin.getRoamingLocation(), BOARD_DEF_DIR ), true, true,
				IMCUIdeConstants.INTERNAL_ERROR_LOADING_BOARD );
		if( MCUIdePlugin.hasAdditional() ) {
			loadDirectory( MCUIdePlugin.getAdditionalFile(), false, false, IMCUIdeConstants.INTERNAL_ERROR_LOADING_ADDITIONAL_BOARD );
		}

		// Boards whose MCU is unknown are left out
		for( Board board : new ArrayList<Board>( listBoards ) ) {
			// Checked only after every file is loaded, so a board may name an MCU defined in
			// another file; the loop walks a copy so that remove() does not disturb the iteration.
			if( getMcuFromId( board.getMcuId() ) == null ) {
				listBoards.remove( board );
				MCUIdePlugin.errorDialog( MCUIdePlugin.getActiveWorkbenchShell(), IMCUIdeConstants.INTERNAL_ERROR_PARENT_MCU_BOARD,
						IMCUIdeConstants.INTERNAL_ERROR_PARENT_MCU_BOARD_MSG + board.getName(), null );
			}
		}
	}

	private void loadDirectory(File dir, boolean custom, boolean tested, String errorTitle) {
		File[] files = dir.listFiles();
		// listFiles() returns null for a missing or unreadable folder, which then adds nothing.
		if( files == null ) {
			return;
		}
		for( File file : files ) {
			// Only regular .xml files are loaded; listFiles gives no guaranteed order, and that
			// order decides which of two equal targets overwrites the other.
			if( file.isFile() && file.getName().endsWith( ".xml" ) ) { //$NON-NLS-1$
				loadFile( file, custom, tested, errorTitle );
			}
		}
	}

	private void loadFile(File file, boolean custom, boolean tested, String errorTitle) {
		TargetsParser parser = new TargetsParser( file.getAbsolutePath() );
		try {
			parser.parse();
		} catch( IOException | ParserConfigurationException | SAXException e ) {
			MCUIdePlugin.errorDialog( MCUIdePlugin.getActiveWorkbenchShell(), errorTitle,
					IMCUIdeConstants.INTERNAL_ERROR_LOADING_BOARD_MSG, e );
			// A file that fails to parse is skipped whole after the dialog, so none of its targets
			// are merged.
			return;
		}
		for( Family family : parser.getListFamilies() ) {
			add( listFamilies, family );
		}
		for( Mcu mcu : parser.getListMcus() ) {
			add( listMcus, mcu );
		}
		for( Board board : parser.getListBoards() ) {
			// The flags are set before add(), so the board given to overwrites() already carries
			// this file's custom and tested values.
			board.setCustom( custom );
			board.setTested( tested );
			add( listBoards, board );
		}
		for( String server : parser.getListServers() ) {
			if( !listServers.contains( server ) ) {
				listServers.add( server );
			}
		}
	}

	/**
	 * Adds the target, or overwrites the known target of the same id.
	 */
	private static <T extends ITargetPart> void add(ArrayList<T> list, T target) {
		for( T known : list ) {
			// equals() decides identity; the first equal target is updated in place and keeps its
			// position in the list.
			if( known.equals( target ) ) {
				known.overwrites( target );
				return;
			}
		}
		list.add( target );
	}

	public Family getFamily(String name) {
		for( Family family : listFamilies ) {
			// First family whose name matches, else null; the other lookups below work the same
			// way, by name or by id.
			if( family.getName().equals( name ) ) {
				return family;
			}
		}
		return null;
	}

	public Mcu getMcu(String name) {
		for( Mcu mcu : listMcus ) {
			if( mcu.getName().equals( name ) ) {
				return mcu;
			}
		}
		return null;
	}

	public Board getBoard(String name) {
		for( Board board : listBoards ) {
			if( board.getName().equals( name ) ) {
				return board;
			}
		}
		return null;
	}

	/**
	 * @return the MCU or the board of that name, else null
	 */
	public ITargetPart getTarget(String name) {
		// MCU names are checked first, so a board named like an MCU is never returned here.
		Mcu mcu = getMcu( name );
		if( mcu != null ) {
			return mcu;
		}
		return getBoard( name );
	}

	public Family getFamilyFromId(String id) {
		for( Family family : listFamilies ) {
			if( family.getId().equals( id ) ) {
				return family;
			}
		}
		return null;
	}

	public Mcu getMcuFromId(String id) {
		for( Mcu mcu : listMcus ) {
			if( mcu.getId().equals( id ) ) {
				return mcu;
			}
		}
		return null;
	}

	public ArrayList<Board> getListSupportedBoards() {
		// The live list; this is the same list load() pruned of boards with an unknown MCU.
		return listBoards;
	}

	public ArrayList<Mcu> getListSupportedMcus() {
		return listMcus;
	}

	/**
	 * @return the families holding MCUs
	 */
	public ArrayList<Family> getListSupportedShowFamilies() {
		ArrayList<Family> listShowFamilies = new ArrayList<Family>();
		for( Family family : listFamilies ) {
			// Families with no children are left out.
			if( !family.getChildren().isEmpty() ) {
				listShowFamilies.add( family );
			}
		}
		return listShowFamilies;
	}

	/**
	 * @return the families, MCUs and boards
	 */
	public ArrayList<ITargetPart> getListSupportedTargetParts() {
		ArrayList<ITargetPart> listTargetParts = new ArrayList<ITargetPart>();
		// Families first, then MCUs, then boards, each in loading order.
		listTargetParts.addAll( listFamilies );
		listTargetParts.addAll( listMcus );
		listTargetParts.addAll( listBoards );
		return listTargetParts;
	}

	public ArrayList<String> getListServers() {
		return listServers;
	}
}
