/*
 * Holds one board's description: its debug interface and device strings, SVD, memories,
 * peripherals, firmwares and C defines. The board is linked to its MCU only by the mcuId string.
 * getParent resolves that ID through the MCUIdeResources singleton on each call, and getCoreOption
 * relies on that parent being an Mcu. New boards start as tested and not custom. overwrites copies
 * another board's data onto this one but leaves id, mcuId and the device unchanged. getDefFile
 * looks in the roaming board-definition directory, and only for custom boards.
 */
package fr.ac6.mcu.ide.core;

import fr.ac6.mcu.ide.MCUIdePlugin;
import fr.ac6.mcu.ide.MCUIdeResources;
import fr.ac6.mcu.ide.core.svd.Device;

import java.io.File;
import java.util.ArrayList;

public class Board implements ITargetObject {

	public static String ELEMENT_NAME = "board";
	public static String ELEMENT_ATTR = "id";
	public static String NAME = "name";
	public static String MCU_ID = "mcuId";
	public static String DBG_IF = "dbgIF";
	public static String DBG_DEV = "dbgDEV";
	public static String MEMORIES = "memories";
	public static String SVD = "svd";
	public static String PERIPHERALS = "peripherals";
	public static String FIRMWARES = "firmwares";
	public static String CDEFINES = "CDefines";

	private String id;
	private String name;
	private String dbgIF;
	private String dbgDEV;
	private Svd svd;
	private ArrayList<Memory> listMemories = new ArrayList<Memory>();
	private ArrayList<Peripheral> listPeripherals = new ArrayList<Peripheral>();
	private ArrayList<Firmware> listFirmwares = new ArrayList<Firmware>();
	private ArrayList<CDefine> listCDefines = new ArrayList<CDefine>();
	/**
	 * ID of the parent MCU; when it is null or empty, getParent returns null.
	 */
	private String mcuId;

	/**
	 * Set only through setDevice; overwrites does not copy it.
	 */
	private Device deviceSVD;
	private boolean custom;
	private boolean tested;

	/**
	 * The id constructor chains here, so both constructors start a board as tested and not custom.
	 */
	public Board() {
		setTested( true );
		setCustom( false );
	}

	public Board(String boardId) {
		this();
		setId( boardId );
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	public String getDbgIF() {
		return dbgIF;
	}

	public void setDbgIF(String dbgIF) {
		this.dbgIF = dbgIF;
	}

	public String getDbgDEV() {
		return dbgDEV;
	}

	public void setDbgDEV(String dbgDEV) {
		this.dbgDEV = dbgDEV;
	}

	@Override
	public Svd getSvd() {
		return svd;
	}

	@Override
	public void setSvd(Svd svd) {
		this.svd = svd;
	}

	@Override
	public ArrayList<Memory> getListMemories() {
		return listMemories;
	}

	@Override
	public void setListMemories(ArrayList<Memory> listMemories) {
		this.listMemories = listMemories;
	}

	@Override
	public ArrayList<Peripheral> getListPeripherals() {
		return listPeripherals;
	}

	@Override
	public void setListPeripherals(ArrayList<Peripheral> listPeripherals) {
		this.listPeripherals = listPeripherals;
	}

	@Override
	public ArrayList<Firmware> getListFirmwares() {
		return listFirmwares;
	}

	@Override
	public void setListFirmwares(ArrayList<Firmware> listFirmwares) {
		this.listFirmwares = listFirmwares;
	}

	@Override
	public ArrayList<CDefine> getListCDefines() {
		return listCDefines;
	}

	@Override
	public void setListCDefines(ArrayList<CDefine> listCDefines) {
		this.listCDefines = listCDefines;
	}

	public String getMcuId() {
		return mcuId;
	}

	public void setMcuId(String mcuId) {
		this.mcuId = mcuId;
	}

	public boolean isTested() {
		return tested;
	}

	public void setTested(boolean isTested) {
		tested = isTested;
	}

	public boolean isCustom() {
		return custom;
	}

	public void setCustom(boolean isCustom) {
		this.custom = isCustom;
	}

	@Override
	public Device getDevice() {
		return deviceSVD;
	}

	@Override
	public void setDevice(Device device) {
		this.deviceSVD = device;
	}

	@Override
	public void parseCMSIS_SVD(File cmsisFile) {
	}

	@Override
	public String getCoreOption() {
		// Needs a non-empty mcuId that the registry resolves to an Mcu. With no parent, getParent
		// returns null and this call throws a NullPointerException.
		return ((Mcu) getParent()).getCoreOption();
	}

	@Override
	public String getParentId() {
		return getMcuId();
	}

	@Override
	public ITargetPart getParent() {
		// Resolved from mcuId on every call; no reference to the MCU object is kept.
		if( getParentId() == null || getParentId().isEmpty() ) {
			return null;
		}
		return MCUIdeResources.getInstance().getMcuFromId( getParentId() );
	}

	@Override
	public ArrayList<ITargetPart> getChildren() {
		// Boards have no children, and this returns null rather than an empty list, so callers
		// must check before iterating.
		return null;
	}

	@Override
	public String toString() {
		return new StringBuilder( "Board" ) //$NON-NLS-1$
				.append( ' ' )
				.append( id )
				.append( " - name : " ) //$NON-NLS-1$
				.append( name )
				.append( " - parent mcu : " ) //$NON-NLS-1$
				.append( mcuId )
				.toString();
	}

	public File getDefFile() {
		// Only custom boards have a definition file here; any other board gets null.
		if( !custom ) {
			return null;
		}

		File[] files = new File(MCUIdePlugin.getRoamingLocation() + File.separatorChar + MCUIdeResources.BOARD_DEF_DIR ).listFiles();
		for( File f : files ) {
			// Matches on the text before the last dot. For id "myboard", "myboard.xml" matches,
			// while "myboard.v2.xml" does not because its base is "myboard.v2".
			if( f.getName().endsWith( ".xml" ) &&
					f.getName().substring( 0,
							f.getName().lastIndexOf( "." ) ).equals( id ) ) {
				return f;
			}
		}
		return null;
	}

	@Override
	public boolean equals(ITargetPart target) {
		// Compares IDs only; taking an ITargetPart overloads Object.equals instead of overriding
		// it, so code calling equals(Object) still compares references.
		return this.getId().equals( target.getId() );
	}

	@Override
	public void overwrites(ITargetPart target) {
		// Arguments that are not boards are ignored. The lists are taken by reference, so
		// afterwards both boards share the same list objects.
		if( target instanceof Board ) {
			this.setName( ((Board) target).getName() );
			this.setDbgIF( ((Board) target).getDbgIF() );
			this.setDbgDEV( ((Board) target).getDbgDEV() );
			this.setSvd( ((Board) target).getSvd() );
			this.setListMemories( ((Board) target).getListMemories() );
			this.setListPeripherals( ((Board) target).getListPeripherals() );
			this.setListFirmwares( ((Board) target).getListFirmwares() );
			this.setListCDefines( ((Board) target).getListCDefines() );
			this.setTested( ((Board) target).tested );
			this.setCustom( ((Board) target).custom );
		}

	}
}
