/*
 * Binds the named message bundle to this class through Eclipse NLS when the class first loads.
 */
package fr.ac6.mcu.ide.ui;

import org.eclipse.osgi.util.NLS;

public class UIMessages extends NLS {
    
    private static final String BUNDLE_NAME = "fr.ac6.mcu.ide.ui.UIMessages";
    
    static {

        NLS.initializeMessages(BUNDLE_NAME, UIMessages.class);
    }
        
    /**
     * The private constructor blocks instantiation.
     */
    private UIMessages() {
    }
}
