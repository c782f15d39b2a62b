/*
 * Mcu describes a microcontroller as a set of string attributes (id, name, die, core, FPU,
 * package, family) plus lists of memories, peripherals, firmwares and C defines, with the key
 * strings for its element and attributes held in public static fields. It sits in a target tree:
 * its parent is the family named by familyId, and its children are the supported boards whose
 * parent id equals its own id. Both lookups go through the shared MCUIdeResources singleton.
 * overwrites copies the descriptive data from another Mcu into this one. getCoreOption and
 * getFpuOptionValue derive option strings from the core and FPU values.
 */
package fr.ac6.mcu.ide.core;

import fr.ac6.mcu.ide.MCUIdeResources;
import fr.ac6.mcu.ide.core.svd.Device;

import java.io.File;
import java.util.ArrayList;

/**
 * This class represent a Mcu
 *
 */
public class Mcu implements ITargetObject {

    /**
     * IDs and names
     */
    public static String ELEMENT_NAME = "mcu"; //$NON-NLS-1$
    public static String ELEMENT_ATTR = "id"; //$NON-NLS-1$
    public static String NAME         = "name"; //$NON-NLS-1$
    public static String DIE_ID       = "dieId"; //$NON-NLS-1$
    public static String CORE         = "core"; //$NON-NLS-1$
    public static String FPU          = "fpu"; //$NON-NLS-1$

    /**
     * Families nodes and attributes
     */
    public static String FAMILY_ID = "familyId"; //$NON-NLS-1$
    public static String PACKAGE = "package"; //$NON-NLS-1$
    public static String MEMORIES = "memories"; //$NON-NLS-1$
    public static String SVD = "svd"; //$NON-NLS-1$
    public static String PERIPHERALS = "peripherals"; //$NON-NLS-1$
    public static String FIRMWARES = "firmwares"; //$NON-NLS-1$
    public static String CDEFINES = "CDefines"; //$NON-NLS-1$

    // Constants
    public static final String OPTION_FPU_PREFIX = "fr.ac6.managedbuild.option.gnu.cross.fpu."; //$NON-NLS-1$

    /** The id. */
    private String id;

    /** The displayed name. */
    private String name;

    /** The die id. */
    private String dieId;

    /** The Mcu core. */
    private String core;

    /** FPU */
    private String fpu;

    /** CMSIS SVD File */
    private Svd svd;

    /** The family id. */
    private String familyId;

    /** The package. */
    private String mcuPackage;

    /** The list memories. */
    private ArrayList<Memory> listMemories;
    
    /** The list of peripherals */
    private ArrayList<Peripheral> listPeripherals;

    /** The list of Firmwares. */
    private ArrayList<Firmware> listFirmwares;

    /** The list of C defines. */
    private ArrayList<CDefine> listCDefines;

    // SVD Device
    private Device deviceSVD;

    /**
     * All four lists start empty, so their getters return a usable list until a setter replaces
     * it, possibly with null.
     */
    public Mcu() {
    	listMemories = new ArrayList<Memory>();
    	listPeripherals = new ArrayList<Peripheral>();
    	listFirmwares = new ArrayList<Firmware>();
    	listCDefines = new ArrayList<CDefine>();
    }

    public Mcu(String mcuId) {
        this();
        setId(mcuId);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDieId() {
        return dieId;
    }

    public void setDieId(String dieId) {
        this.dieId = dieId;
    }

	public String getFpu() {
		return fpu;
	}
	public void setFpu(String fpu) {
		this.fpu = fpu;
	}
    public String getCore() {
        return core;
    }

    public void setCore(String core) {
        this.core = core;
    }

    public Svd getSvd() {
        return svd;
    }

    public void setSvd(Svd svd) {
        this.svd = svd;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    /**
     * getPackage/setPackage and getMcuPackage/setMcuPackage read and write the same mcuPackage
     * field, so a value set through either pair shows through both.
     */
    public String getPackage() {
        return mcuPackage;
    }

    public void setPackage(String mcuPackage) {
        this.mcuPackage = mcuPackage;
    }
    
    public String getMcuPackage() {
        return mcuPackage;
    }

    public void setMcuPackage(String mcuPackage) {
        this.mcuPackage = mcuPackage;
    }

    public ArrayList<Memory> getListMemories() {
        return listMemories;
    }

    /**
     * Stores the caller's list reference as is, so later changes to that list are seen by this
     * Mcu; the list setters below behave the same way.
     */
    public void setListMemories(ArrayList<Memory> listMemories) {
        this.listMemories = listMemories;
    }

    public ArrayList<Peripheral> getListPeripherals() {
        return listPeripherals;
    }

    public void setListPeripherals(ArrayList<Peripheral> listPeripherals) {
        this.listPeripherals = listPeripherals;
    }

    public ArrayList<Firmware> getListFirmwares() {
        return listFirmwares;
    }

    public void setListFirmwares(ArrayList<Firmware> listFirmwares) {
        this.listFirmwares = listFirmwares;
    }

    public ArrayList<CDefine> getListCDefines() {
        return listCDefines;
    }

    public void setListCDefines(ArrayList<CDefine> listCDefines) {
        this.listCDefines = listCDefines;
    }

	/**
	 * Return the Device bound to SVD
	 * @return
	 */
	public Device getDevice() {
		return deviceSVD;
	}
	
	/** 
	 * Set the Device linked to the SVD
	 * @param device
	 */
	public void setDevice(Device device) {
		deviceSVD = device;
	}
	
	/**
	 * SVD parsing is not implemented for a Mcu; does nothing.
	 */
	public void parseCMSIS_SVD(File cmsisFile) {
	}

	/**
	 * Keeps the text from the first "Cortex" onward, replaces "+" with "plus", then lowercases and
	 * trims. For example, "ARM Cortex-M0+" becomes "Cortex-M0+", then "Cortex-M0plus", then
	 * "cortex-m0plus". A core without "Cortex" makes indexOf return -1, and substring(-1) throws;
	 * a null core throws as well.
	 */
	public String getCoreOption() {
		// Get Cortex-Mx(+)
		return getCore().substring(getCore().indexOf("Cortex")).replace("+", "plus").toLowerCase().trim();
	}

	/* (non-Javadoc)
	 * @see fr.ac6.mcu.ide.core.ITargetObject#getParentId()
	 */
	@Override
	public String getParentId() {
		return getFamilyId();
	}

	/* (non-Javadoc)
	 * @see fr.ac6.mcu.ide.core.ITargetObject#getParent()
	 */
	@Override
	public ITargetPart getParent() {
		// A null or empty family id returns null at once, without a lookup.
		if (getParentId() == null || getParentId().isEmpty())
			return null;
		return MCUIdeResources.getInstance().getFamilyFromId(getParentId());
	}

	/* (non-Javadoc)
	 * @see fr.ac6.mcu.ide.core.ITargetObject#getChildren()
	 */
	@Override
	public ArrayList<ITargetPart> getChildren() {
		ArrayList<ITargetPart> listTarget = new ArrayList<ITargetPart>();
		// Scans every supported board and keeps those whose parent id equals this Mcu's id; a
		// board whose parent id is null makes equals throw. The result is a new list on each call
		// and is empty when no board matches.
		for (ITargetPart target : MCUIdeResources.getInstance().getListSupportedBoards()) {
			if (target.getParentId().equals(this.getId()))
				listTarget.add(target);
		}
		return listTarget;
	}
	
	/**
	 * An FPU counts as present whenever the fpu string is non-null, even when it is empty.
	 */
	public boolean hasFpu() {
		if (getFpu() != null)
			return true;
		
		return false;
	}
	
	public String getFpuOptionValue() {
		// The FPU value is appended directly to the prefix; a null fpu yields the prefix followed
		// by the text "null".
		return OPTION_FPU_PREFIX + getFpu();
	}
	
	/* (non-Javadoc)
	 * @see fr.ac6.mcu.ide.core.ITargetObject#equals(fr.ac6.mcu.ide.core.ITargetPart)
	 */
	@Override
	public boolean equals(ITargetPart target) {
		// Compares ids only, and throws if this id is null. This is the interface's
		// equals(ITargetPart) and does not override Object.equals(Object).
		return (this.getId().equals(target.getId()));
	}
	

    public String toString() {
        return "Mcu " + id + " - name : " + name + " - parent family : " + familyId;
    }

	/* (non-Javadoc)
	 * @see fr.ac6.mcu.ide.core.ITargetObject#overwrites(fr.ac6.mcu.ide.core.ITargetPart)
	 */
	@Override
	public void overwrites(ITargetPart target) {
    	// Targets that are not an Mcu are ignored. The id, familyId and SVD device are not copied,
    	// so this object keeps its identity and parent family. The lists are taken by reference,
    	// so after the call both objects share the same list instances.
    	if (target instanceof Mcu) {
    		setName(((Mcu)target).getName());
    		setDieId(((Mcu)target).getDieId());
    		setFpu(((Mcu)target).getFpu());
    		setCore(((Mcu)target).getCore());
    		setSvd(((Mcu)target).getSvd());
    		setPackage(((Mcu)target).getPackage());
    		setListMemories(((Mcu)target).getListMemories());
    		setListPeripherals(((Mcu)target).getListPeripherals());
    		setListFirmwares(((Mcu)target).getListFirmwares());
    		setListCDefines(((Mcu)target).getListCDefines());
		}
	}

 }
