// Stand-in for Eclipse CDT (not served by any reachable registry): only what fr.ac6.mcu.ide calls.
package org.eclipse.cdt.managedbuilder.ui.properties;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICResourceDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.ui.newui.ICPropertyProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * A tab of the C/C++ build property page.
 */
public abstract class AbstractCBuildPropertyTab {

	/** Tab event: data is the ICResourceDescription to show */
	public static final int INIT = 0;
	/** Tab event: data is the ICResourceDescription to apply to */
	public static final int APPLY = 1;

	protected Composite usercomp;
	protected ICPropertyProvider page;

	/**
	 * Stores the page and creates the tab's controls in the parent.
	 */
	public void createControls(Composite parent, ICPropertyProvider page) {
		this.page = page;
		createControls(parent);
	}

	/**
	 * Handles INIT (updateData) and APPLY (performApply from the page's description).
	 */
	public void handleTabEvent(int kind, Object data) {
		// Other kinds are ignored here; CDT also handles events such as DEFAULTS and VISIBLE.
		if (kind == INIT)
			updateData((ICResourceDescription) data);
		else if (kind == APPLY)
			performApply(page.getResDesc(), (ICResourceDescription) data);
	}

	/**
	 * Creates usercomp in the parent.
	 */
	protected void createControls(Composite parent) {
		usercomp = new Composite(parent, SWT.NONE);
		usercomp.setLayoutData(new GridData(GridData.FILL_BOTH));
	}

	protected Group setupGroup(Composite parent, String text, int columns, int gridDataStyle) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(text);
		group.setLayout(new GridLayout(columns, false));
		group.setLayoutData(new GridData(gridDataStyle));
		return group;
	}

	protected Label setupLabel(Composite parent, String text, int span, int gridDataStyle) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(text);
		GridData gd = new GridData(gridDataStyle);
		gd.horizontalSpan = span;
		label.setLayoutData(gd);
		return label;
	}

	/**
	 * Returns the configuration of the page's current resource description.
	 */
	public IConfiguration getCfg() {
		return getCfg(page.getResDesc().getConfiguration());
	}

	public IConfiguration getCfg(ICConfigurationDescription cfgd) {
		return ManagedBuildManager.getConfigurationForDescription(cfgd);
	}

	protected abstract void performApply(ICResourceDescription src, ICResourceDescription dst);

	protected abstract void performDefaults();

	protected abstract void updateData(ICResourceDescription cfgd);

	protected abstract void updateButtons();

	public abstract boolean canBeVisible();
}
