package fr.ac6.mcu.ide.core;

import java.util.ArrayList;

/**
 * An element carrying C defines (firmware, family, MCU or board).
 */
public interface ICDefined {

	ArrayList<CDefine> getListCDefines();

	/**
	 * Replaces the element's list as a whole.
	 */
	void setListCDefines(ArrayList<CDefine> listCDefines);
}
