/*
 * A target part that also carries a memory list and a core option string.
 */
package fr.ac6.mcu.ide.core;

import java.util.ArrayList;

public interface ITargetObject extends ITargetPart {

	ArrayList<Memory> getListMemories();

	void setListMemories(ArrayList<Memory> listMemories);

	String getCoreOption();
}
