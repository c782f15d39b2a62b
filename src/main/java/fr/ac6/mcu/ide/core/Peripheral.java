package fr.ac6.mcu.ide.core;

/**
 * A peripheral of a target.
 */
public class Peripheral {

}
