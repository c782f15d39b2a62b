package fr.ac6.mcu.ide.core.svd;

/**
 * The device described by a CMSIS SVD file.
 */
public class Device {

}
