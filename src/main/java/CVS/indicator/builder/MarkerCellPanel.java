/*
 * Wraps a list cell's rendered content with a toggle button on its east side. MarkerListRenderer
 * caches one such panel per Diagnostic, reuses it across paints, highlights it on selection and
 * hit-tests clicks against the toggle's location and size.
 */
package CVS.indicator.builder;

import CVS.ComponentsV2.ComponentPanel;
import CVS.formula.validation.Diagnostic;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.util.Objects;

/**
 * Marker list cell panel
 */
class MarkerCellPanel extends ComponentPanel
{
    private Diagnostic marker;
    private Component content;
    private IndicatorMessageButton toggleButton;
    final private MarkerListRenderer owner;

    /**
     * Create a cell panel wrapping the rendered content of a marker
     * @param messageRenderer owning list renderer
     * @param content rendered content of the cell
     * @param message marker shown in the cell
     */
    public MarkerCellPanel(MarkerListRenderer messageRenderer
    		, Component content, Diagnostic message) {
        super();
        // A null owner renderer makes construction fail with a NullPointerException.
        Objects.requireNonNull(messageRenderer);
        this.owner = messageRenderer;
        this.marker = message;
        this.content = content;
        setLayout(new BorderLayout());
        add(content, BorderLayout.CENTER);
        toggleButton = new IndicatorMessageButton();
        add(toggleButton, BorderLayout.EAST);
    }
    
    public void refreshContent() {
    	if ( content != null ) {
    		// A Swing component has only one parent, so if the content has been added elsewhere
    		// since construction, it is added back here before the renderer returns this panel.
    		if (content.getParent() != this) {
    			add(content, BorderLayout.CENTER);
    		}
    	}
    }
    
    public Diagnostic getMarker() {
    	return marker;
    }

    public void setSelected(boolean flag) {
        if (toggleButton != null) {
        	toggleButton.setHighlighted( flag);
        }
    }
    
    public Point getToggleLocation() {
        if (toggleButton == null) {
            // Without a toggle button, a zero point and size are returned, so
            // MarkerListRenderer.isOverMarker never reports a hit.
            return new Point();
        } else {
            return toggleButton.getLocation();
        }
    }
    
    public Dimension getToggleSize() {
        if (toggleButton == null) {
            return new Dimension();
        } else {
            return toggleButton.getSize();
        }
    }

    @Override
	public void setFont(Font font) {
        if (toggleButton != null) {
            toggleButton.setFont(font);
        }
    }
}
