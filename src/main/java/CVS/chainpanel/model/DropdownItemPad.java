package CVS.chainpanel.model;

import CVS.ComponentsV2.RadioButton;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

/**
 * Item pad of the dropdown pane. The item pad shows a radio button.
 */
class DropdownItemPad extends PadItem implements DropdownItem {

	/**
	 * The dropdown item.
	 */
	private DropdownItem2 item;
	
	/**
	 * Radio button, which represents the item.
	 */
	private RadioButton radio;

	/**
	 * The listener for selection changes.
	 */
	private ItemActionListener actionListener;
	
	/**
	 * Mouse handler, to handle enter and exit events.
	 */
	private PadMouseHandler mouseHandler;

	/**
	 * Constructor.
	 * @param item DropdownItem2 the dropdown item.
	 * @param theme PadTheme the theme.
	 */
	public DropdownItemPad(DropdownItem2 item, PadTheme theme) {
		super(theme);
		this.item = item;
		try {
			radio = new RadioButton("", item.getLabel());
			radio.setOpaque(false);
			// The initial state comes from the item.
			radio.setSelected(item.isSelected());
			radio.setFocusable(false);
			radio.setFocusPainted(false);
			// Layout runs first, so the pad's height follows the radio's preferred height.
			layoutRadio();
			applyLook();
			// Listeners are attached only after the initial state and look are set up.
			actionListener = new ItemActionListener(this);
			radio.addActionListener(actionListener);
			mouseHandler = new PadMouseHandler(this);
			radio.addMouseListener(mouseHandler);
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "QCCB - dropdown pad - create radio item");
		}
	}
	
	/**
	 * Release the receiver.
	 */
	@Override
	public void release() {
		if (canClose()) {
			return;
		}
		try {
			radio.removeMouseListener(mouseHandler);
			radio.removeActionListener(actionListener);
			radio.dispose();
			// After release, onSelectionChanged sees a null item and returns.
			item = null;
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "QCCB - dropdown pad - release radio item");
		}
		super.release();
	}
	
	/**
	 * Layout the radio button.
	 */
	private void layoutRadio() {
		setLayout(new BorderLayout());
		add(radio, BorderLayout.CENTER);
		Dimension d = radio.getPreferredSize();
		setHeight2(d.height);
	}
	
	@Override
	public void setForeground(Color c) {
		super.setForeground(c);
		// radio is still null until the constructor creates it.
		if (radio != null) {
			radio.setForeground(c);
		}
	}
	
	@Override
	public void setFont(Font f) {
		super.setFont(f);
		if (radio != null) {
			radio.setFont(f);
			// Preferred size follows the radio after a font change.
			setPreferredSize(radio.getPreferredSize());
		}
	}
	
	/**
	 * Get the item.
	 * @return DropdownItem2 the item.
	 */
	@Override
	public DropdownItem2 getItem() {
		return item;
	}
	
	@Override
	public Component getComponent() {
		return this;
	}
	
	@Override
	public boolean isHovered() {
		// False until the mouse handler exists.
		return (mouseHandler != null) ? mouseHandler.isHovered() : false;
	}
	
	@Override
	public boolean isSelected() {
		return radio.isSelected();
	}
	
	@Override
	public void setSelected(boolean selected) {
		// An unchanged state returns early and skips applyLook.
		if (selected == isSelected()) {
			return;
		}
		try {
			radio.setSelected(selected);
			applyLook();
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "QCCB - dropdown pad - set selected");
		}
	}

	/**
	 * Respond to a selection change caused by an action of this pad.
	 */
	final void onSelectionChanged() {
		try {
			// A local copy keeps the null check valid even if release clears the field meanwhile.
			DropdownItem2 item = this.item;
			if (item == null) {
				return;
			}
			boolean selected = isSelected();
			// Nothing to do when pad and item already agree.
			if (selected == item.isSelected()) {
				return;
			}
			// Only a selection is forwarded to the item; the pad never deselects its item itself.
			if (selected) {
				item.setSelected(selected);
				applyLook();
			}
			else {
				// A deselection by the user is undone.
				radio.setSelected(true);
			}
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "QCCB - dropdown pad - event: selection changed");
		}
	}
	
	/**
	 * Respond to the mouse entering the radio.
	 */
	final void onPress() {
		// Called on mouse entry; the handler sets its hover flag first, so applyLook sees the new
		// state.
		applyLook();
	}
	
	/**
	 * Respond to the mouse exiting the radio.
	 */
	final void onRelease() {
		applyLook();
	}

}
