/*
 * Paints a slider with two thumbs and a highlighted track between them. The inherited thumb
 * rectangle, driven by the model value, is the upper thumb; the lower thumb is drawn from a
 * separately kept lower index, refreshed whenever the model changes. TrackDragListener uses the
 * lower rectangle recorded here during painting, the hover flags it sets, and the value field to
 * decide which thumb a mouse action moves.
 */
package CVS.ComponentsV2.matching;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicSliderUI;

public class RangeSliderUI extends BasicSliderUI implements ChangeListener{

    private static final Color THUMB_COLOR = new Color(36, 70, 110);
    private static final Color TRACK_ACTIVE_COLOR = new Color(190, 190, 190);
    private static final Color TRACK_COLOR = new Color(220, 220, 220);
    private static final Color DISABLED_COLOR = new Color(120, 120, 120);
    private static final Color THUMB_HIGHLIGHT_COLOR = new Color(62, 121, 190);

    /**
     * Bounds of the lower thumb as last painted, used for hit testing.
     */
    final Rectangle lowerThumbRect;
    /**
     * Copy of the model's lower index, written by stateChanged and by the drag listener.
     */
    int value;
    boolean lowerHovered, upperHovered;

    public RangeSliderUI(JSlider slider){
	super(slider);

	lowerThumbRect = new Rectangle();
    }

    @Override protected TrackListener createTrackListener(JSlider slider){
	return new TrackDragListener(this, slider);
    }

    /**
     * Gives the track listener access to the upper thumb bounds.
     */
    Rectangle upperThumbRect(){
	return thumbRect;
    }

    /**
     * Gives the track listener access to the thumb location update.
     */
    void updateThumbLocation(){
	calculateThumbLocation();
    }

    @Override public void paintThumb(Graphics g){
	Graphics2D g2 = (Graphics2D)g;

	g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	Color color = slider.isEnabled()
		      ? THUMB_COLOR
		      : DISABLED_COLOR;
	Color highlightColor = slider.isEnabled()
			       ? THUMB_HIGHLIGHT_COLOR
			       : DISABLED_COLOR;

	g2.setColor(color);

	// The lower thumb is centred on the x position of the lower index.
	int lowerRectScaledX = xPositionForValue(value) - (thumbRect.width / 2);
	int y = (g2.getClipBounds().height / 2) - (thumbRect.height / 2);
	int width = thumbRect.width;
	int height = thumbRect.height;

	// The recorded bounds use the upper thumb's y for hit testing, while drawing uses the
	// vertically centred y.
	lowerThumbRect.setBounds(lowerRectScaledX, thumbRect.y, width, height);
	g2.fillRoundRect(lowerThumbRect.x, y, width, height, 5, 5);

	if(lowerHovered){
	    g2.setColor(highlightColor);
	    g2.fillRoundRect(lowerThumbRect.x, y, width, height, 5, 5);
	}

	g2.setColor(color);

	g2.fillRoundRect(thumbRect.x, y, width, height, 5, 5);

	if(upperHovered){
	    g2.setColor(highlightColor);
	    g2.fillRoundRect(thumbRect.x, y, width, height, 5, 5);
	}
	g2.dispose();
    }

    /**
     * 12 pixels wide and 10 high; paintTrack derives the track thickness from this height.
     */
    @Override protected Dimension getThumbSize(){
	return new Dimension(12, 10);
    }

    @Override public void paintTrack(Graphics g){
	Rectangle bounds = g.getClip().getBounds();
	// With a thumb height of 10: round(20 / 3.0) - 1 = 6 pixels.
	double thickNess = Math.round(getThumbSize().height * 2.0 / 3) - 1;
	int y = (int)(bounds.height / 2 - thickNess / 2);

	g.setColor(TRACK_COLOR);
	// Fills the whole track first, then the active part is painted over it.
	g.fillRect(bounds.x, y, bounds.width, (int)thickNess);

	int rightX = xPositionForValue(value);
	// Clips from the lower thumb's left edge rightward so only the span between the thumbs is
	// recoloured.
	Rectangle r = new Rectangle(rightX - (thumbRect.width / 2), 0, slider.getWidth(), slider
				    .getHeight());
	r = r.intersection(bounds);

	g.setClip(r.x, r.y, r.width, r.height);

	if(slider.isEnabled()){
	    g.setColor(TRACK_ACTIVE_COLOR);
	}else{
	    g.setColor(TRACK_COLOR);
	}

	// Ends at the upper thumb's x.
	g.fillRect(bounds.x, y, thumbRect.x - bounds.x, (int)thickNess);
    }

    /**
     * Left empty, so no focus indicator is drawn.
     */
    @Override public void paintFocus(Graphics g){
    }

    @Override public void stateChanged(ChangeEvent e){
	RangeModel model = (RangeModel)slider.getModel();
	value = model.getLowerIndex();
	slider.repaint();
    }
}
