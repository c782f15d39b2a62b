package fr.ac6.mcu.ide.handlers;

import fr.ac6.mcu.ide.MCUIdePlugin;
import fr.ac6.mcu.ide.MCUIdeResources;
import fr.ac6.mcu.ide.core.Board;
import fr.ac6.mcu.ide.flash.STLinkFlasher;

import java.io.IOException;

import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.progress.ProgressManager;

/**
 * Erases the chip of the selected project's MCU on a background job, which gets its own copy of the
 * MCU name.
 */
public class EraseHandler extends AbstractHandler {
	private String familyName;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		/*
		 * Check application state
		 */
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if(window != null){
			// Any other selection type, such as an editor's text selection, selects no project.
			ISelection selection = window.getSelectionService().getSelection();
			Object firstElement = selection instanceof IStructuredSelection ? ((IStructuredSelection) selection).getFirstElement() : null;
         
              
            if (firstElement instanceof IAdaptable)
             {
                // The adapter may return null, and getBuildInfo on a null project is not guarded
                // here.
                IProject project = ((IAdaptable)firstElement).getAdapter(IProject.class);
                
                // A board option naming a known board takes precedence: the MCU is the board's parent.
                // Otherwise the MCU option is used directly.
                String mcuName = null;
                if (ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration().getToolChain().getOptionBySuperClassId("fr.ac6.managedbuild.option.gnu.cross.board")!=null){
					String boardName = ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration().getToolChain().getOptionBySuperClassId("fr.ac6.managedbuild.option.gnu.cross.board").getValue().toString();
					Board board = MCUIdeResources.getInstance().getBoard(boardName);
					if (board != null)
						mcuName = board.getParent().getName();
				}
				if (mcuName == null && ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration().getToolChain().getOptionBySuperClassId("fr.ac6.managedbuild.option.gnu.cross.mcu")!=null){
					mcuName = ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration().getToolChain().getOptionBySuperClassId("fr.ac6.managedbuild.option.gnu.cross.mcu").getValue().toString();		
				}
                
                final String jobMcuName = mcuName;
                final Job job = new Job("Erasing chip...") {
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						// -1 (an error) unless the flasher runs for a known MCU and returns its code
						int retVal = -1;
						try {
							if (MCUIdeResources.getInstance().getMcu(jobMcuName) != null)
								retVal = STLinkFlasher.eraseChip(jobMcuName, monitor);
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (retVal == STLinkFlasher.FLASHER_OK)
							return Status.OK_STATUS;
						return new Status(IStatus.ERROR, MCUIdePlugin.getUniqueIdentifier(), STLinkFlasher.getMessage(retVal));
					}
				};
                // Shows a progress dialog for the job; it is registered before schedule so the
                // dialog follows it from the start.
                ProgressManager.getInstance().showInDialog(window.getShell(), job);
                job.schedule();
            }
		}
		return null;
	}
}
