package fr.ac6.mcu.ide;

import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Finds and drives the widgets of the plug-in's screens as a user would, for the UI tests.
 */
public class Widgets {

	/**
	 * Runs the action on the dialog of that title once it shows (the dialog's own event loop runs
	 * it).
	 */
	public static void onShell(String title, Consumer<Shell> action) {
		Display display = Display.getDefault();
		// The dialog is opened by a blocking call after this one. A timer on the UI thread polls
		// every 50 ms from inside that dialog's event loop.
		display.timerExec( 50, new Runnable() {
			@Override
			public void run() {
				for( Shell shell : display.getShells() ) {
					// isVisible skips a shell that is created but not yet opened, whose widgets
					// may not exist yet.
					if( shell.getText().equals( title ) && shell.isVisible() ) {
						action.accept( shell );
						return;
					}
				}
				// Polling has no limit. It reschedules until a matching shell shows.
				display.timerExec( 50, this );
			}
		} );
	}

	public static void choose(Combo combo, String item) {
		combo.select( combo.indexOf( item ) );
		// select() does not fire Selection events, so listeners are notified by hand, as a user's
		// choice would do.
		combo.notifyListeners( SWT.Selection, new Event() );
	}

	/**
	 * Presses the button as a click does: a check box toggles, a radio button unselects its
	 * siblings.
	 */
	public static void press(Button button) {
		if( (button.getStyle() & SWT.CHECK) != 0 ) {
			// setSelection does not toggle anything on its own, so the click's toggle is done here
			// first.
			button.setSelection( !button.getSelection() );
		}
		else if( (button.getStyle() & SWT.RADIO) != 0 ) {
			// Every Button child of the same parent is unselected, push buttons included. Only the
			// pressed one stays selected.
			for( Control sibling : button.getParent().getChildren() ) {
				if( sibling instanceof Button ) {
					((Button) sibling).setSelection( sibling == button );
				}
			}
		}
		// Sent after the selection change, so listeners read the new state.
		button.notifyListeners( SWT.Selection, new Event() );
	}

	public static Button button(Composite parent, String text) {
		return find( parent, Button.class, b -> b.getText().equals( text ) );
	}

	/**
	 * The first control of that type matching under parent.
	 */
	public static <T extends Control> T find(Composite parent, Class<T> type, Predicate<T> match) {
		// Depth first: a matching child wins over anything inside it, and earlier siblings win
		// over later ones.
		for( Control child : parent.getChildren() ) {
			if( type.isInstance( child ) && match.test( type.cast( child ) ) ) {
				return type.cast( child );
			}
			if( child instanceof Composite ) {
				T found = find( (Composite) child, type, match );
				if( found != null ) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The control that follows the label of that text under parent.
	 */
	public static Control field(Composite parent, String label) {
		Control[] children = parent.getChildren();
		for( int i = 0; i < children.length; i++ ) {
			if( children[i] instanceof Label && ((Label) children[i]).getText().equals( label ) ) {
				// The field must be the label's next sibling in the same parent. A label that is
				// the last child throws ArrayIndexOutOfBoundsException.
				return children[i + 1];
			}
			if( children[i] instanceof Composite ) {
				Control found = field( (Composite) children[i], label );
				if( found != null ) {
					return found;
				}
			}
		}
		return null;
	}
}
