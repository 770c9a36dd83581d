/*
 * Relays preference changes to the headline tab pane. Any of five font keys triggers a font
 * update, and the single-row key switches the tab layout.
 */
package CVS.news.ui;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

class PreferenceChangeListener implements PropertyListener {

    final HeadlinesTabbedPane pane;

    PreferenceChangeListener(HeadlinesTabbedPane pane) {
        super();

        /* assert */ Objects.requireNonNull(pane);

        this.pane = pane;
    }

    /**
     * Updates the font or the single row setting of the pane.
     * @param property Property that changed
     */
    @Override
    public void propertyChanged(Property property) {

        String key = property.getName();

        if (key.equals("font bold")
                || key.equals("override font family")
                || key.equals("override font size")
                || key.equals("font family")
                || key.equals("font size")) {
            pane.updateFont();
        } else if (property.getName().equals("Headline Tabs on Single Row")) {
            // The value must be a Boolean. The pane's constructor also sends the current value
            // through here once.
            boolean singleRow = ((Boolean) property.getValue()).booleanValue();
            pane.setSingleRow(singleRow);
        }
    }
}
