/*
 * Keeps a list of hotkey holders inside the chart area and moves keyboard focus among them with
 * Tab and Shift+Tab. focusIndex marks the active holder, or -1 for none, and moveFocus is where
 * the old holder is deactivated with its map set to level 2 and the new one activated at level 3.
 * AWT focus events choose the starting holder when the panel gains focus and drop the active one
 * when focus moves to another listed component.
 */
package CVS.chart;

import CVS.CVSApplication;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.q.c.hotkeys.BindingMap;
import CVS.q.c.hotkeys.HotkeyHolder;
import CVS.q.c.hotkeys.HotkeyOwner;
import CVS.q.c.hotkeys.KeyBinding;
import CVS.util.ErrorReporter;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.Objects;

class FocusNavigator extends BindingMap implements HotkeyOwner, FocusListener {
	private ObjectList focusItems = new ObjectList(5);
	private int focusIndex = -1;
	private boolean focused = false;
	private ObjectList focusRegistry = new ObjectList(5);
	final ChartArea panel;

	public FocusNavigator(ChartArea panel) {
		super();
		Objects.requireNonNull(panel);
		this.panel = panel;
		// The navigator's own map is the first registry entry; each added item's map follows it.
		focusRegistry.add(this);
		bind(new KeyBinding(KeyEvent.VK_TAB), "Transfer Focus Next");
		bind(new KeyBinding(KeyEvent.VK_TAB, KeyEvent.SHIFT_MASK), "Transfer Focus Prev");
		setLevel((byte)4);
	}

	@Override
	public void release() {
		if(isReleased2()) return;

		focusRegistry.release();
		focused = false;
		focusIndex = -1;
		focusItems.release();
		super.release();
	}

	// --- Focus Listener ---
	@Override
	public void focusGained(FocusEvent e) {
		try {
			focused = true;
			// Focus arriving from the first entry of the workspace focus order (with more than one
			// entry) goes to the last item, as for Shift+Tab into the panel; from any other listed
			// component it goes to the first item; otherwise the active item is kept, or the first
			// is chosen when none is active.
			if(focusItems.size() > 0) {
				boolean isFirstObject = false;
				boolean found = false;
				try {
					ObjectListView registry = CVSApplication.getInstance().getWorkspacesFrame().getFocusOrder();
					Component lastOwner = e.getOppositeComponent();
					if(lastOwner != null) {
						if(registry.size() > 1 && registry.first() == lastOwner) isFirstObject = true;
						for(int i= 0; i < registry.size(); i++) {
							if(lastOwner == (Component)registry.get(i)){
								found = true;
								break;
							}
						}
					}
				} catch(Throwable t) { }
				if(found) {
					if(isFirstObject) {
						moveFocus(focusItems.size() - 1, false);
					} else {
						moveFocus(0, false);
					}
				} else if(focusIndex < 0) {
					moveFocus(0, false);
				}
			} else {
				moveFocus(-1, false);
			}
		} catch(Throwable t) {
			ErrorReporter.report(t, this.getClass());
		}
	}

	@Override
	public void focusLost(FocusEvent e) {
		try {
			ObjectListView registry = CVSApplication.getInstance().getWorkspacesFrame().getFocusOrder();
			boolean found = false;
			Component nextFocusOwner = e.getOppositeComponent();
			if(nextFocusOwner != null) {
				for(int i = 0; i < registry.size(); i++) {
					Component c = (Component)registry.get(i);
					if(nextFocusOwner == c) {
						found = true;
						break;
					}
				}
				// Only focus moving to a component in the workspace focus order clears the active
				// item; focus going to an unlisted component keeps it.
				if(found) moveFocus(-1, false);
			}
		} catch(Throwable t) { }

		focused = false;
	}

	// Takes focus from the current item and gives it to the item at the
	// passed index, if valid; otherwise focus may leave the panel.
	private void moveFocus(int newtarget, boolean forwardEvent) {
		if(newtarget == focusIndex) return;
		HotkeyHolder previous = (HotkeyHolder)focusItems.get(focusIndex);
		if(previous != null) {
			previous.deactivate();
			previous.getMap().setLevel((byte)2);
		}
		// An index outside 0..size-1 leaves no active item; with forwardEvent, focus then leaves
		// the panel backwards for a negative index or forwards otherwise, e.g. Tab on the last of
		// three items calls moveFocus(3) and then transferFocus.
		if(newtarget >= 0 && newtarget <= (focusItems.size() - 1)) {
			focusIndex = newtarget;
			HotkeyHolder next = (HotkeyHolder)focusItems.get(focusIndex);
			if(next != null) {
				next.getMap().setLevel((byte)3);
				next.activate();
			}
			return;
		}
		focusIndex = -1;
		if(forwardEvent) {
			if(newtarget < 0) {
				panel.transferFocusBackward();
			} else {
				panel.transferFocus();
			}
		}
	}

	// --- Target Mangement ---
	public void addItem(HotkeyHolder item) {
		focusItems.add(item);
		item.setOwner(this);
		focusRegistry.add(item.getMap());
	}

	public void removeItem(HotkeyHolder item) {
		int index = focusItems.indexOf(item);
		// Removing the active item clears focus; removing one before it shifts focusIndex down by
		// one so it still points at the same holder.
		if(index >= 0 && index == focusIndex) {
			moveFocus(-1, false);
		} else if(index >= 0 && index < focusIndex) {
			focusIndex--;
		}
		focusRegistry.removeIdentity(item.getMap());
		item.setOwner(null);
		focusItems.removeIdentity(item);
	}

	// --- Target Notification ---
	@Override
	public void onStateChanged(HotkeyHolder item) {
		// A holder that changes state takes focus only while the panel itself is focused.
		if(!focused) return;
		int index = -1;
		if((index = focusItems.indexOf(item)) >= 0) {
			moveFocus(index, false);
		}
	}
	@Override
	public HotkeyHolder getTarget() {
		return (HotkeyHolder)focusItems.get(focusIndex);
	}

	// --- Command Invoker ---
	@Override
	protected void invoke(String id) {
		if(id.equals("Transfer Focus Next")) {
			if(focused) moveFocus(focusIndex + 1, true);
		} else if(id.equals("Transfer Focus Prev")) {
			if(focused) moveFocus(focusIndex - 1, true);
		}
	}

	public ObjectListView getRegistry() {
		return focusRegistry.getView();
	}
}
