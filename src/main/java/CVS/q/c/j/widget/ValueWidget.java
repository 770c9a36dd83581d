/*
 * Value selector made of a borderless text label laid over the button and an ItemList popup built
 * on an OptionModel. The widget sets itself as the model's listener, so each value set on the
 * model arrives in onChange. onChange relabels the widget, hides the popup and forwards the
 * widget's name and the value to every ValueListener. Hover updates open the popup while the
 * widget is active and close it once the pointer is outside both the widget and the popup.
 */
package CVS.q.c.j.widget;

import CVS.chart.InteractionMode;
import CVS.collections.ObjectList;

import java.awt.Graphics;

/**
 * Labelled value selector; shows a popup list of the model's options while hovered
 * and notifies its listeners when a value is chosen.
 */
class ValueWidget extends ToolButton implements Bounded, ChangeListener2 {
	private OptionModel model;
	private ItemList popup;
	private boolean popupShown;
	private ObjectList listeners;
	private TextWidget label;
	private String prefix;

	public ValueWidget(String prefix,OptionModel model,String name) {
		super(name);
		this.model = model;
		// The model must be non-null here. Setting this widget as its listener replaces any
		// earlier listener.
		this.model.setListener(this);
		this.prefix = prefix;

		popup = new ItemList(this, model);
		popup.setVisible(false);

		label = new TextWidget("");
		label.setShowBorder(false);
		
		listeners = new ObjectList(1);
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		
		if (label != null) label.setVisible(visible);
		// The popup follows visibility changes only while the widget is active.
		if (popup != null && isActive()) popup.setVisible(visible);
	}
	
	@Override
	public void release() {
		if (isReleased2()) return;
		
		// The model is not released here.
		popup.release();
		label.release();
		listeners.release();
		
		super.release();
	}

	@Override
	public void setDefaultSize() {
		int width = 0;
		
		if (label != null) {
			label.setDefaultSize();
			width = Math.max(label.getWidth(), width);
		}
		
		if (popup != null) {
			// If the label's default width is 60 and the popup's widest entry is 80, the widget
			// becomes 80 wide; the height is kept.
			width = Math.max(popup.getMaxWidth(), width);
		}
		setSize(width, getHeight());
	}

	public void setValue(Object value) {
		// Null values are ignored, so the model's value cannot be cleared through this method.
		if (value == null || model == null) return;		
		model.setValue(value);
	}
	
	public void addListener(ValueListener listener) {
		listeners.add(listener);
	}

	private void notifyListeners(Object value) {
		if (listeners == null) return;
		for (int i=0; i<listeners.size(); i++) {
			ValueListener listener = (ValueListener)listeners.get(i);
			// Null entries are skipped. Each listener receives the widget's name so it can tell
			// controls apart.
			if (listener != null) listener.valueChanged(getName(),value);
		}
	}

	/**
	 * Override to position subcontrols
	 */
	@Override
	public void setLocation(int x,int y) {
		super.setLocation(x,y);
		if (label != null) label.setLocation(x,y);
		if (popup != null && isVisible()) {
			// The popup sits directly below the widget, 3 px to the left. It is moved only while
			// the widget is visible.
			popup.setLocation(x-3, y + getHeight());			
		}
	}

	private void showPopup() {
		if (popup != null) {
			// The popup rebuilds its items each time it is shown.
			popup.rebuildItems();
			popup.setVisible(true);
			popupShown = true;
		}
	}
	private void hidePopup() {
		if (popup != null) {
			popup.setVisible(false);
			popupShown = false;
		}
	}

	/**
	 * Override to size subcontrols
	 */
	@Override
	public void setSize(int width,int height) {
		super.setSize(width, height);
		if (label != null) label.setSize(width,height);
		// The popup takes the widget's width but keeps its own height.
		if (popup != null) popup.setSize(width,popup.getHeight());
	}

	@Override
	public boolean updateHover(int x, int y) {
		// The non-short-circuit OR makes sure both the button and the label get their hover
		// update.
		boolean rv = super.updateHover(x, y) | label.updateHover(x, y);
		if (rv) {
			if (isActive()) showPopup();
			else {
				if (popupShown) {
					// While the popup is shown it gets the move first, and it is hidden only if it
					// does not report handling it.
					if (!popup.handleMove(x,y)) hidePopup();
				} else {
					hidePopup();
				}
				rv |= true;
			}
		}
		else {
			boolean inside = contains(x, y);
			// Visibility is checked first, so a hidden popup never counts as containing the
			// pointer.
			boolean popupcontains = popup.isVisible() && popup.contains(x, y);
			if (!inside && !popupcontains) {
				hidePopup();
			} else {
				rv |= popup.handleMove(x, y);
			}
		}
		return rv;
	}
	@Override
	public boolean handleMove(int x, int y) {
		boolean rv = super.handleMove(x, y);
		// Any move routed here closes an open popup and reports a change.
		if (popupShown) {hidePopup(); rv |= true;}
		return rv;
	}
	@Override
	public boolean handlePress(int x, int y) {
		boolean rv = super.handlePress(x, y);
		// The popup receives a press only when the button itself did not report handling it.
		if (!rv && popup != null) {
			rv |= popup.handlePress(x, y);
		}
		return rv;
	}
	@Override
	public void paint(Graphics graphics, InteractionMode mode) {
		super.paint(graphics, mode);
		if (label != null) label.paint(graphics,mode);
		// The popup is painted last so it lies over the label and button.
		if (popup != null && popup.isVisible()) popup.paint(graphics,mode);
	}
	
	@Override
	public int getX() {
		return getBounds().x;
	}
	
	@Override
	public int getY() {
		return getBounds().y;
	}
	
	@Override
	public void onChange(Object value) {
		// With prefix "Size" and value 12 the label reads "Size: 12". A null value keeps the old
		// label but still hides the popup and notifies listeners.
		if (value != null) label.setText(prefix + ": " + value.toString());
		hidePopup();
		notifyListeners(value);
	}
}
