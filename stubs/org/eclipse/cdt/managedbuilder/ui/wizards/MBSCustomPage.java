// Stand-in for Eclipse CDT (not served by any reachable registry): only what fr.ac6.mcu.ide calls.
package org.eclipse.cdt.managedbuilder.ui.wizards;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;

/**
 * A custom page added to the new project wizard.
 */
public abstract class MBSCustomPage implements IWizardPage {

	protected String pageID;
	protected IWizard wizard;
	private IWizardPage previousPage;

	protected abstract boolean isCustomPageComplete();

	@Override
	public boolean isPageComplete() {
		return isCustomPageComplete();
	}

	@Override
	public boolean canFlipToNextPage() {
		return isPageComplete() && getNextPage() != null;
	}

	@Override
	public IWizardPage getNextPage() {
		return wizard == null ? null : wizard.getNextPage(this);
	}

	/**
	 * Returns the page set by setPreviousPage, else the wizard's page before this one.
	 */
	@Override
	public IWizardPage getPreviousPage() {
		if (previousPage != null)
			return previousPage;
		return wizard == null ? null : wizard.getPreviousPage(this);
	}

	@Override
	public void setPreviousPage(IWizardPage page) {
		previousPage = page;
	}

	@Override
	public IWizard getWizard() {
		return wizard;
	}

	@Override
	public void setWizard(IWizard newWizard) {
		wizard = newWizard;
	}

	public boolean exists() {
		return getControl() != null;
	}
}
