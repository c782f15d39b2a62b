/*
 * Describes one family in the target hierarchy: its name, SVD, peripherals, firmwares and C
 * defines, with familyId naming an optional parent family. getParent resolves familyId through the
 * MCUIdeResources singleton. getChildren scans the registry's list of supported targets to gather
 * the MCUs under this family, descending through sub-families. familyId starts as the empty
 * string, which getParent treats as having no parent.
 */
package fr.ac6.mcu.ide.core;

import fr.ac6.mcu.ide.MCUIdeResources;
import fr.ac6.mcu.ide.core.svd.Device;

import java.io.File;
import java.util.ArrayList;

public class Family implements ITargetPart {

	public static String ELEMENT_NAME = "family";
	public static String ELEMENT_ATTR = "id";
	public static String NAME = "name";
	public static String FAMILY_ID = "familyId";
	public static String SVD = "svd";
	public static String PERIPHERALS = "peripherals";
	public static String FIRMWARES = "firmwares";
	public static String CDEFINES = "CDefines";

	private String id;
	private String name;
	private Svd svd;
	private ArrayList<Peripheral> listPeripherals = new ArrayList<Peripheral>();
	private ArrayList<Firmware> listFirmwares = new ArrayList<Firmware>();
	private ArrayList<CDefine> listCDefines = new ArrayList<CDefine>();
	private String familyId = "";

	private Device deviceSVD;

	public Family() {

	}

	public Family(String id) {
		this();
		setId( id );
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

	@Override
	public Svd getSvd() {
		return svd;
	}

	@Override
	public void setSvd(Svd svd) {
		this.svd = svd;
	}

	@Override
	public ArrayList<Peripheral> getListPeripherals() {
		return listPeripherals;
	}

	@Override
	public void setListPeripherals(ArrayList<Peripheral> stmPeripherals) {
		this.listPeripherals = stmPeripherals;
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

	public String getFamilyId() {
		return familyId;
	}

	public void setFamilyId(String familyId) {
		this.familyId = familyId;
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
	public String getParentId() {
		// A family's parent is another family, named by familyId rather than held as a reference.
		return getFamilyId();
	}

	@Override
	public ITargetPart getParent() {
		if( getParentId() == null || getParentId().isEmpty() ) {
			return null;
		}
		return MCUIdeResources.getInstance().getFamilyFromId( getParentId() );
	}

	@Override
	public String toString() {
		return new StringBuilder( "Family" ) //$NON-NLS-1$
				.append( ' ' )
				.append( id )
				.append( " - name : " ) //$NON-NLS-1$
				.append( name )
				.append( " - parent family : " ) //$NON-NLS-1$
				.append( getFamilyId() )
				.toString();
	}

	@Override
	public boolean equals(ITargetPart target) {
		// Same ID-only comparison as the other target parts; it overloads rather than overrides
		// Object.equals.
		return this.getId().equals( target.getId() );
	}

	@Override
	public ArrayList<ITargetPart> getChildren() {
		// A new list on each call, built by scanning the whole registry, so it reflects the
		// registry's current contents.
		ArrayList<ITargetPart> listTarget = new ArrayList<ITargetPart>();
		for( ITargetPart target : MCUIdeResources.getInstance().getListSupportedTargetParts() ) {
			if( target.getParentId() == null ) {
				continue; // Targets without a parent are ignored
			}
			else if( !target.getParentId().equals( this.getId() ) ) {
				continue;
			}
			else {
				// Only families and MCUs are collected; any other kind of target is skipped, even
				// when its parent ID matches.
				if( target instanceof Family ) {
					// Sub-families add their own MCUs instead of themselves. For family F with
					// sub-family G holding MCU m, F's list contains m but not G.
					listTarget.addAll( target.getChildren() );
				}
				else if( target instanceof Mcu ) {
					if( target.getParentId().equals( this.getId() ) ) {
						listTarget.add( target );
					}
				}
			}
		}
		return listTarget;
	}

	@Override
	public void overwrites(ITargetPart target) {
		// Only the name, SVD and three lists are taken, and the lists are shared rather than
		// copied. id, familyId and the device stay as they were.
		if( target instanceof Family ) {
			this.setName( ((Family) target).getName() );
			this.setSvd( ((Family) target).getSvd() );
			this.setListPeripherals( ((Family) target).getListPeripherals() );
			this.setListFirmwares( ((Family) target).getListFirmwares() );
			this.setListCDefines( ((Family) target).getListCDefines() );
		}
	}
}
