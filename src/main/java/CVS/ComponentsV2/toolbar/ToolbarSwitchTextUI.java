/*
 * Paints a toolbar-style two-position text switch: a track with chevron ends, wide enough for two
 * equal thumbs, a thumb that slides between them, an icon, both texts and an outline. updateSizes
 * derives every rectangle and shape path from the font metrics and the selected icon, and it must
 * run before paint. paint then sets only the vertical positions and the thumb's x, taken from the
 * running animation, a drag or the selected state. paintTrack, paintKnob and paintEdges draw
 * through clipped copies of the graphics whose origin is the track or thumb corner. An exception
 * in sizing or painting is reported instead of thrown.
 */
package CVS.ComponentsV2.toolbar;

import CVS.util.ErrorReporter;

import CVS.ComponentsV2.switchtext.SwitchTextButton;
import CVS.ComponentsV2.switchtext.SwitchTextUI;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

class ToolbarSwitchTextUI extends SwitchTextUI {
    private final ChevronShape buttonShape;

    public ToolbarSwitchTextUI(SwitchTextButton switchText) {
        super(switchText);
        this.buttonShape = new ChevronShape();
    }

    @Override
    public void updateSizes(Font f) {
        try {
			FontMetrics fm = switchButton.getFontMetrics(f);
			
            // calculate
            int leftWidth = SwingUtilities.computeStringWidth(fm, getSwitchTextButton().getLeftText());
            setLeftTextWidth(leftWidth);
            int rightWidth = SwingUtilities.computeStringWidth(fm, getSwitchTextButton().getRightText());
            setRightTextWidth(rightWidth);
            int textHeight = fm.getHeight();
            setTextHeight(textHeight);
            textRect.height = textHeight;

			// The knob is the selected icon plus 1 px on each side. The thumb also fits the wider
			// of the two texts plus 10 px, so either label fits. For example, a 16x16 icon with
			// texts 30 and 40 px wide gives an 18x18 knob and a thumb 68 wide and 20 high.
			knobBounds.width = switchButton.getSelectedIcon().getIconWidth() + 2;
			knobBounds.height =	switchButton.getSelectedIcon().getIconHeight() + 2;
			thumbRect.width = knobBounds.width + Math.max(leftWidth, rightWidth) + 10;
			thumbRect.height = knobBounds.height + 2;

            // The track holds two thumbs side by side with a 2 px gap, for example 68+68+2=138.
            trackBounds.width = thumbRect.width + thumbRect.width + 2;
            trackBounds.height = thumbRect.height;
			trackBounds.x = 0;

			preferredSize.width = trackBounds.width;
			preferredSize.height = trackBounds.height;
			hitBounds.width = preferredSize.width;
			hitBounds.height = preferredSize.height;

            // Paths are built one pixel shorter than their box, which matches the bottom edge line
            // that paintEdges draws at trackBounds.height - 1.
            shapes.buildTrackPath(trackBounds.width, trackBounds.height - 1, f);
			switchShape.buildTrackPath(thumbRect.width, thumbRect.height - 1, f);
			buttonShape.buildPath(trackBounds.height - 1, f);
			
            animationModel.computeFrames();

			// paint uses offKnobX for the selected state and onKnobX for the unselected one;
			// offKnobX skips the first thumb and the 2 px gap.
			offKnobX = trackBounds.x + thumbRect.width + 2;
			onKnobX = trackBounds.x;
       } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "ToolbarSwitchTextUI - setSizes()");
        }
    }
    
    @Override
    public synchronized void paint(Graphics g, JComponent c) {
        try {
			ButtonModel model = switchButton.getModel();
			g.setFont(c.getFont());

			Border b = switchButton.getBorder();
			if (b != null) {
				b.paintBorder(c, g, 0, 0, switchButton.getSize().width, switchButton.getSize().height);
			}

            int fullHeight = getSwitchTextButton().getSize().height;
            // Center the switch vertically in the button; a height of 30 with a 20 px hit area
            // puts everything at y=5.
            hitBounds.y = (fullHeight - hitBounds.height) / 2;
            trackBounds.y = hitBounds.y;
			thumbRect.y = trackBounds.y;
			knobBounds.y = thumbRect.y + 1;
            textRect.y = thumbRect.y + (thumbRect.height - textRect.height) / 2;

			Graphics2D g2Props = (Graphics2D) g;
			Object aaProp = g2Props.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
			// Antialiasing is on for the shaped track, knob and edges. The caller's hint is
			// restored around the text and label painting.
			g2Props.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);			
            
			// paint switch button track
			Icon i = null;
			Color knobColor = null;
			if (model.isEnabled()) {
				i = (model.isSelected()) ? switchButton.getSelectedIcon() : switchButton.getOffIcon();
				knobColor = switchButton.getModel().isRollover() ? getBorderColor() : getBackgroundColor();

				// Position knob
				if (animationModel.isRunning()) {
					// While the animation runs, its frame for the current selection gives the
					// thumb's x.
					thumbRect.x = animationModel.getFrame(model.isSelected());
					knobBounds.x = thumbRect.x;
				} else if (isDragging()) {
					// While dragging, the thumb follows the pointer minus the point where it was
					// grabbed, clamped to 0..hitBounds.width - thumbRect.width. For example, hit
					// width 138, thumb 68, pointer at 100 and grab offset 20 give 80, which is
					// clamped to 70.
					int translation = Math.max(getDragPoint().x - getPressOffset(), 0);

		            // Make sure that knob can't go out of clickable area
					int maxTranslation = hitBounds.width - thumbRect.width;
					thumbRect.x = Math.min(translation, maxTranslation);
					knobBounds.x = thumbRect.x;
				} else {
					// At rest, a selected switch puts the thumb over the right half of the track
					// and an unselected one over the left half.
					thumbRect.x = (model.isSelected()) ? offKnobX : onKnobX;
					knobBounds.x = thumbRect.x;
				}
			} else {
				i = (model.isSelected()) ? switchButton.getDisabledSelectedIcon() : switchButton.getDisabledOffIcon();
				// A disabled switch ignores animation and drag and always shows the rest position.
				knobColor = DISABLED_TRACK;

				// Position knob
				thumbRect.x = (model.isSelected()) ? offKnobX : onKnobX;
				knobBounds.x = thumbRect.x;
			}
			
			Graphics2D trackG = (Graphics2D) g2Props.create(trackBounds.x, trackBounds.y, trackBounds.width, trackBounds.height);
			paintTrack(trackG, knobColor);
			trackG.dispose();

			g2Props.setRenderingHint(RenderingHints.KEY_ANTIALIASING, aaProp);
			// Texts are painted after the track and before the knob, so the filled thumb covers
			// whatever text lies beneath it.
			paintTexts(g2Props);
			g2Props.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);			
			
			// Paint switch element button
			Graphics2D knobG = (Graphics2D) g2Props.create(thumbRect.x, thumbRect.y, thumbRect.width, thumbRect.height);
			paintKnob(knobG);
			knobG.dispose();

			// draw button icon
			int textShift = (model.isSelected()) ? getRightTextWidth() : getLeftTextWidth();
			if (i != null) {
				int x = thumbRect.x + (thumbRect.width - textShift - i.getIconWidth()) / 2 - 2;
				int y = thumbRect.y + (thumbRect.height - i.getIconHeight()) / 2 - 1;

				i.paintIcon(switchButton, g, x, y);
			}

			// Edges are drawn over the track, knob and icon. The label follows with the caller's
			// antialias hint.
			Graphics2D edgesG = (Graphics2D) g2Props.create(trackBounds.x, trackBounds.y, trackBounds.width, trackBounds.height);
			paintEdges(edgesG);
			edgesG.dispose();
			
			g2Props.setRenderingHint(RenderingHints.KEY_ANTIALIASING, aaProp);
			paintLabel(g2Props, i);
        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "ToolbarSwitchTextUI - paint()");
        }
    }

	/**
	 * Outlines the track in the knob color. First come the straight top and bottom lines, which
	 * leave one chevron width free at each end. Then the base chevron is drawn at the left, and
	 * the transformed chevron after moving the origin to the right end and one chevron height
	 * down.
	 */
	private void paintEdges(Graphics2D g2d) {
		Shape chevronShape = buttonShape.getBasePath();
		g2d.setColor(getKnobColor());
		Rectangle bounds = chevronShape.getBounds();
		// draw upper and lower fragments of edge first
		g2d.drawLine(bounds.width, 0, trackBounds.width - bounds.width, 0);
		int lowerFragmentY = trackBounds.height - 1;
		g2d.drawLine(bounds.width, lowerFragmentY, trackBounds.width - bounds.width, lowerFragmentY);
		
		// draw actual edges
		g2d.draw(chevronShape);
		
		g2d.translate(trackBounds.width - 1, bounds.height);
		g2d.draw(buttonShape.getTransformedPath());
	}
	
    @Override
    protected void paintTrack(Graphics2D g2d, Color trackColor) {
		GeneralPath trackPath = shapes.getTrackPath();
        Rectangle pathBounds = trackPath.getBounds();

		g2d.setColor(trackColor);
        g2d.fill(trackPath);
		g2d.fillRect(pathBounds.width - 1, pathBounds.y, trackBounds.width - 2 * pathBounds.width + 2, pathBounds.height + 1);
        
		g2d.translate(trackBounds.width - 1, pathBounds.height);
        g2d.fill(shapes.getTrackShape());
    }

	@Override
	protected void paintKnob(Graphics2D g2d) {
		GeneralPath knobPath = switchShape.getTrackPath();
        Rectangle pathBounds = knobPath.getBounds();

		g2d.setColor(getKnobColor());
        g2d.fill(knobPath);
		g2d.fillRect(pathBounds.width - 1, pathBounds.y, thumbRect.width - 2 * pathBounds.width + 2, pathBounds.height + 1);
        
		g2d.translate(thumbRect.width - 1, pathBounds.height);
        g2d.fill(switchShape.getTrackShape());
    }

}
