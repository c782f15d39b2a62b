package fr.ac6.mcu.ide.core;

/**
 * The CMSIS SVD file of a target.
 */
public class Svd {

}
