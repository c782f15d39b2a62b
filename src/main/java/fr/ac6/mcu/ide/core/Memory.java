package fr.ac6.mcu.ide.core;

/**
 * This class represents an internal part of a MCU.<br> 
 * For example FLASH, RAM ...
 */
public class Memory {

    /* Attributes names used in XML files */
    public static String ELEMENT_NAME = "memory"; //$NON-NLS-1$
    public static String NAME         = "name"; //$NON-NLS-1$
    public static String ADDRESS      = "address"; //$NON-NLS-1$
    public static String SIZE         = "size"; //$NON-NLS-1$
    public static String ALGO         = "algo"; //$NON-NLS-1$
    /**
     * The alignment, address, size and page size are stored as the raw XML strings. Only the size
     * is parsed, in getBytesSize.
     */
    public static String MIN_ALIGN    = "minalign"; //$NON-NLS-1$
    public static String BUS_SIZE     = "bussize"; //$NON-NLS-1$
    public static String NB_CHIPS     = "nbchips"; //$NON-NLS-1$
    public static String PAGE_SIZE    = "pagesize"; //$NON-NLS-1$
    public static String TYPE         = "type"; //$NON-NLS-1$
    
    /* Memory type */
    public static String MEMORY_TYPE_RAM = "RAM"; //$NON-NLS-1$
    public static String MEMORY_TYPE_ROM = "ROM"; //$NON-NLS-1$
    public static String MEMORY_TYPE_FLASH = "Flash"; //$NON-NLS-1$
    public static String MEMORY_TYPE_CCM  = "CCM"; //$NON-NLS-1$
    public static String MEMORY_TYPE_DATARAM = "DataRAM"; //$NON-NLS-1$
    
    /* Alignment */
    public static String MEMORY_DEFAULT_ALIGN = "4"; //$NON-NLS-1$

    /** Displayed name */
    private String name;

    /** Address in target memory mapping */
    private String address;

    /** Size in hexa */
    private String size;

    /** Algo Path */
    private String algo;

    /** Align */
    private String minAlign;

    /** Bus Size */
    private int busSize;

    /** Number of chips */
    private int nbChips;

    /** Page size in hexa */
    private String pageSize;

    /** Type */
    private String type;

    public Memory() {
        super();
    }

    /**
     * Unlike the no-argument constructor, this one also sets the minimum alignment to the default
     * "4". A Memory built with no arguments keeps a null alignment until it is set.
     */
    public Memory(String name, String type) {
        this();
        setName(name);
        setType(type);
        setMinAlign(MEMORY_DEFAULT_ALIGN);
    }

    /**
     * Gets the name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name.
     *
     * @param name the new name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the address.
     *
     * @return the address
     */
    public String getAddress() {
        return address;
    }

    /**
     * Sets the address.
     *
     * @param address the new address
     */
    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Gets the size.
     *
     * @return the size
     */
    public String getSize() {
        return size;
    }

    /**
     * Sets the size.
     *
     * @param size the new size
     */
    public void setSize(String size) {
        this.size = size;
    }

    /**
     * Gets the algo.
     *
     * @return the algo
     */
    public String getAlgo() {
        return algo;
    }

    /**
     * Sets the algo.
     *
     * @param algo the new algo
     */
    public void setAlgo(String algo) {
        this.algo = algo;
    }

    /**
     * Gets the min align.
     *
     * @return the min align
     */
    public String getMinAlign() {
        return minAlign;
    }

    /**
     * Sets the min align.
     *
     * @param align the new min align
     */
    public void setMinAlign(String align) {
        this.minAlign = align;
    }

    public int getBusSize() {
        return busSize;
    }

    /**
     * Bus size and chip count are ints that default to 0 when the XML never sets them.
     */
    public void setBusSize(int busSize) {
        this.busSize = busSize;
    }

    public int getNbChips() {
        return nbChips;
    }

    public void setNbChips(int nbChips) {
        this.nbChips = nbChips;
    }

    public String getPageSize() {
        return pageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Gets the type.
     *
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the type.
     *
     * @param type the new type
     */
    public void setType(String type) {
        this.type = type;
    }

    public int getBytesSize() {
        // Integer.decode accepts "0x", "#" or a leading "0" as hex or octal, so "0x20000" gives
        // 131072. Throws NumberFormatException on values above Integer.MAX_VALUE, such as
        // "0x80000000", and NullPointerException when the size was never set.
        return Integer.decode(this.getSize());
    }

    public int getKBytesSize() {
        // Integer division drops any remainder, so "0x4FF" (1279 bytes) gives 1 KB, and sizes
        // under 1024 bytes give 0.
        return getBytesSize() / 1024;
    }

    public String toString() {
        return "Memory " + getName() + " - type : " + getType() + " - size : " + getSize();
    }
}
