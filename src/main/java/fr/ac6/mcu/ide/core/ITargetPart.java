/*
 * Common contract for the target hierarchy: identity, SVD data, peripherals, firmwares and C
 * defines, with the parent found through its parent ID. equals takes an ITargetPart, so it
 * overloads rather than overrides Object.equals; overwrites copies another part's data onto this
 * one.
 */
package fr.ac6.mcu.ide.core;

import fr.ac6.mcu.ide.core.svd.Device;

import java.io.File;
import java.util.ArrayList;

public interface ITargetPart extends ICDefined {

	String getId();

	void setId(String id);

	String getName();

	void setName(String name);

	Svd getSvd();

	void setSvd(Svd stmSVD);

	ArrayList<Peripheral> getListPeripherals();

	void setListPeripherals(ArrayList<Peripheral> listPeripherals);

	ArrayList<Firmware> getListFirmwares();

	void setListFirmwares(ArrayList<Firmware> listFirmwares);

	String getParentId();

	ITargetPart getParent();

	ArrayList<ITargetPart> getChildren();

	@Override
	String toString();

	boolean equals(ITargetPart target);

	void overwrites(ITargetPart target);

	Device getDevice();

	void setDevice(Device deviceSVD);

	void parseCMSIS_SVD(File cmsisFile);

}
