// Stand-in for Eclipse CDT (not served by any reachable registry): only what fr.ac6.mcu.ide calls.
package org.eclipse.cdt.managedbuilder.core;

/**
 * A build option. The value of an enumerated option is the id of the selected enum.
 */
public interface IOption extends IBuildObject {

	public Object getValue();

	public String getStringValue() throws BuildException;

	public boolean getBooleanValue() throws BuildException;

	public String[] getStringListValue() throws BuildException;

	public String[] getBasicStringListValue() throws BuildException;

	public String getSelectedEnum() throws BuildException;

	/**
	 * Returns the command of the enum of that id, or null.
	 */
	public String getCommand(String id) throws BuildException;

	/**
	 * Returns the names of the enums of an enumerated option.
	 */
	public String[] getApplicableValues();
	/**
	 * Returns the id of the enum of that name, or null.
	 */
	public String getEnumeratedId(String name) throws BuildException;

	public void setValue(String value) throws BuildException;
}
