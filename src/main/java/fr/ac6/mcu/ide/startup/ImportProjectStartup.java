package fr.ac6.mcu.ide.startup;

import fr.ac6.mcu.ide.MCUIdePlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;

public class ImportProjectStartup implements IStartup {

	@Override
	public void earlyStartup() {

		// Import project from command line

		String listArgs[] = Platform.getCommandLineArgs();

		for (String arg : listArgs) {
			// Any argument containing .project or .cproject as a substring is taken as a project
			// description to import.
			if (arg.contains(".project") || arg.contains(".cproject")) {

				// Workaround to stop displaying Workspace Launcher
				IPreferenceStore store = MCUIdePlugin.getDefault().getPreferenceStore();
				// Only the default changes, so an explicit user setting still wins.
				store.setDefault("SHOW_WORKSPACE_SELECTION_DIALOG", false);

				// Use the workbench display: a second one cannot be created
				Display display = Display.getDefault();
				// Create a shell, on the display's thread; it is disposed once the project is imported
				Shell[] shell = new Shell[1];
				// SWT widgets must be created on the display's thread, hence syncExec from this
				// non-UI startup thread.
				display.syncExec(() -> shell[0] = new Shell(display));

				ResourcesPlugin.getWorkspace();

				IProjectDescription desc = null;
				try {
					desc = ResourcesPlugin.getWorkspace().loadProjectDescription(new Path(arg));
					IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(desc.getName());
					// Throws CoreException if a project of that name already exists. The error is
					// printed and the shell below is still disposed.
					project.create(desc, null);
					project.open(null);

				} catch (CoreException e) {
					e.printStackTrace();
				}
				display.syncExec(() -> shell[0].dispose());
			}
		}
		// --- end : Import project from command line

		// Walk the main menu entries of each workbench window

		IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();

		for (IWorkbenchWindow window : windows) {

			// Assumes every window is the internal WorkbenchWindow class. Any other implementation
			// would throw ClassCastException.
			WorkbenchWindow workbenchWindow = (WorkbenchWindow) window;

			MenuManager mainMenuManager = workbenchWindow.getMenuManager();

			// First level
			for (IContributionItem item : mainMenuManager.getItems()) {
				// Second level
				if (item instanceof MenuManager) {
					MenuManager m = (MenuManager) item;
					m.getItems();
				}

			}
		}
	}
}
