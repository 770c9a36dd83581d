/*
 * Abstract source of the columns and styling for a row. The constructor turns each child element
 * whose name matches a ColumnType label into a column with a width. Subclasses supply the colors,
 * padding, font size and boldness, and applyTheme and update tell each registered listener, such
 * as RowLayout, to read them again.
 */
package CVS.quotes.ui;

import CVS.test.InstanceMonitor;
import CVS.ComponentsV2.listener.SimpleListener;
import CVS.themes.ModuleConfig;
import CVS.properties.PropertyContainer;
import CVS.xml.XmlNode;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Vector;

public abstract class RowModel {

private Vector listeners;
private Vector columns;
private Hashtable widths;

public RowModel(XmlNode el, boolean isTotalVolume) {
    InstanceMonitor.getInstance().onInstanceCreated(getClass());

	listeners = new Vector();
	columns = new Vector();
	widths = new Hashtable();
	Vector children = el.getChildren();
	for (int i = 0; i < children.size(); i++) {
		XmlNode next = (XmlNode) children.elementAt(i);
		String name = next.getAttribute("name");
		String widthText = next.getAttribute("width");
		// Width starts at 8; a missing or non-numeric width keeps 8 and cancels the total-volume
		// extra, otherwise total volume adds one, e.g. 10 becomes 11.
		int width = 8;
		boolean displayTotal = isTotalVolume;
		ColumnType[] avail = ColumnType.values();
		// A child whose name matches no ColumnType label adds no column.
		for (int k = 0; k < avail.length; k++) {
			ColumnType actual = avail[k];
			if (actual.getLabel().equals(name)) {
				QuotePagesInfo col = new QuotePagesInfo(this, actual.getLabel());
				columns.addElement(col);
				try {
					width = Integer.parseInt(widthText);
				} catch (NumberFormatException nfe) {
					width = 8;
					displayTotal = false;
				}
				if (displayTotal)
					width++;
				widths.put(col, width);
				break;
			}
		}
	}
}

@Override
protected void finalize() throws Throwable {
    InstanceMonitor.getInstance().onInstanceReleased(getClass());
    super.finalize();
}

public int getColumnWidth(QuotePagesInfo col) {
	Integer nextWidth = (Integer) widths.get(col);
	if (nextWidth != null) {
		return nextWidth.intValue();
	}
	// A column with no stored width, such as one not created by this model, gets 8.
	return 8;
}

public void addListener(SimpleListener listener) {
	listeners.addElement(listener);
}

public void removeListener(SimpleListener listener) {
	listeners.removeElement(listener);
}

public abstract Color getBackground(QuotePagesInfo column);

public abstract Color getForeground(QuotePagesInfo column);

public Color getCellForeground(QuotePagesInfo column) {
	return Color.BLACK;
}

public Color getHighlightForeground(QuotePagesInfo column) {
	return Color.BLACK;
}

public Vector getColumns() {
	return columns;
}

public abstract Color getSeparatorColor();

public abstract int getPadding(QuotePagesInfo column);

public abstract int getFontSize(QuotePagesInfo column);

public abstract boolean isBold(QuotePagesInfo column);

protected void applyTheme(ModuleConfig theme) {
	// The theme argument is not read here; listeners pull values through the subclass getters, and
	// a listener error is reported without stopping the rest.
	for (int i = 0; i < listeners.size(); i++) {
		SimpleListener listener = (SimpleListener) listeners.elementAt(i);
		try {
			listener.onEvent();
		} catch (Exception ex) {
			ErrorReporter.report(ex, getClass(), "Modules/QuotesPage/ARowModel - (applyTheme) update");
		}
	}
}

/**
 * The container is not read here; each listener is notified in turn, and its errors are reported.
 */
public void update(PropertyContainer pv) {
	for (int i = 0; i < listeners.size(); i++) {
		SimpleListener listener = (SimpleListener) listeners.elementAt(i);
		try {
			listener.onEvent();
		} catch (Exception ex) {
			ErrorReporter.report(ex, getClass(), "Modules/QuotesPage/ARowModel - update");
		}
	}
}
}
