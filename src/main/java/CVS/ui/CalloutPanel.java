/*
 * Paints a speech-bubble callout for its AssistantBubble and shapes the bubble's window to match.
 * Each paint first recomputes the bubble size from the text label plus padding, then rebuilds two
 * closed paths on the owner: the filled body with its arrow, and an outline one pixel larger that
 * becomes the window shape. The owner's placement chooses which edge carries the arrow. A small
 * close box is drawn in the top-right corner, the label is put into the owner's panel, and the
 * window is positioned unless it has been moved. Every value read and written lives on the owner,
 * so the geometry stays there between paints.
 */
package CVS.ui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

class CalloutPanel extends JPanel
{
	/**
	 * Target rectangle. Placement 1 uses its x and width to slide the arrow tip.
	 */
	final Rectangle bounds;
	final AssistantBubble owner;
	
	CalloutPanel( AssistantBubble paramBubble, Rectangle paramRectangle ) {
		if( paramBubble == null ) {
			throw new NullPointerException();
		}		
		this.bounds = paramRectangle;
		this.owner = paramBubble;
	}
	@Override
	protected void paintComponent(Graphics paramGraphics) {
		// Horizontal shift of the arrow tip for placement 1. It stays 0 for every other placement.
		int arrow = 0;
		Graphics2D g2 = (Graphics2D) paramGraphics;

		//recompute the size:
		this.owner.offsetX = this.owner.textLabel.getWidth() + this.owner.padding.right + this.owner.padding.left;
		this.owner.offsetY = this.owner.textLabel.getHeight() + this.owner.padding.top + this.owner.padding.bottom;

		// The paths are rebuilt from scratch on every paint.
		this.owner.arrowPath.reset();
		this.owner.outlinePath.reset();

		// Placement 1 places the arrow on the bottom edge, pointing down, with the tip margin
		// pixels below the body.
		if( this.owner.placement == 1 ) {
			this.owner.bubbleX = 0;
			this.owner.bubbleY = 0;

			// The tip is moved under the target's centre. For example, with offsetX 200, window x
			// 100 and a target at x 150, width 20, arrow = 100 + 100 - 150 - 10 = 40, so the tip
			// sits at 100 - 40 = 60 in the bubble, which is screen x 160, the target's centre.
			if( bounds.x < this.owner.window.getX() + this.owner.offsetX / 2 ) {
				arrow = this.owner.offsetX / 2 + this.owner.window.getX() - bounds.x - bounds.width / 2;
			}

			// For a target at x 250 and width 20, arrow = -(250 - 100 - 100 + 10) = -60, so the
			// tip sits at 160 in the bubble, screen x 260. When bounds.x equals exactly the window
			// x plus half the width, arrow stays 0.
			if( bounds.x > this.owner.window.getX() + this.owner.offsetX / 2 ) {
				arrow = -(bounds.x - this.owner.offsetX / 2 - this.owner.window.getX() + bounds.width / 2);
			}

			this.owner.arrowPath.moveTo( this.owner.bubbleX, this.owner.bubbleY );
			this.owner.arrowPath.lineTo( this.owner.bubbleX + this.owner.offsetX, this.owner.bubbleY );
			this.owner.arrowPath.lineTo( this.owner.bubbleX + this.owner.offsetX, this.owner.bubbleY + this.owner.offsetY );
			this.owner.arrowPath.lineTo( this.owner.bubbleX + this.owner.offsetX / 2 + this.owner.margin - arrow, this.owner.bubbleY + this.owner.offsetY );
			this.owner.arrowPath.lineTo( this.owner.bubbleX + this.owner.offsetX / 2 - arrow, this.owner.bubbleY + this.owner.offsetY + this.owner.margin );
			this.owner.arrowPath.lineTo( this.owner.bubbleX + this.owner.offsetX / 2 - this.owner.margin - arrow, this.owner.bubbleY + this.owner.offsetY );
			this.owner.arrowPath.lineTo( this.owner.bubbleX, this.owner.bubbleY + this.owner.offsetY );

			// The outline repeats the body with its right and bottom edges 1 pixel further out, so
			// the body's stroked border stays inside the window shape.
			this.owner.outlinePath.moveTo( this.owner.bubbleX, this.owner.bubbleY );
			this.owner.outlinePath.lineTo( this.owner.bubbleX + this.owner.offsetX + 1, this.owner.bubbleY );
			this.owner.outlinePath.lineTo( this.owner.bubbleX + this.owner.offsetX + 1, this.owner.bubbleY + this.owner.offsetY + 1 );
			this.owner.outlinePath.lineTo( this.owner.bubbleX + this.owner.offsetX / 2 + this.owner.margin + 1 - arrow, this.owner.bubbleY + this.owner.offsetY + 1 );
			this.owner.outlinePath.lineTo( this.owner.bubbleX + this.owner.offsetX / 2 + 1 - arrow, this.owner.bubbleY + this.owner.offsetY + this.owner.margin + 1 );
			this.owner.outlinePath.lineTo( this.owner.bubbleX + this.owner.offsetX / 2 - this.owner.margin - arrow, this.owner.bubbleY + this.owner.offsetY + 1 );
			this.owner.outlinePath.lineTo( this.owner.bubbleX, this.owner.bubbleY + this.owner.offsetY + 1 );
		} else if( this.owner.placement == 3 ) {
			this.owner.bubbleX = 0;
			this.owner.bubbleY = this.owner.margin;

			this.owner.arrowPath.moveTo( this.owner.bubbleX, this.owner.bubbleY );
			this.owner.arrowPath.lineTo( this.owner.bubbleX + this.owner.offsetX / 2 - this.owner.margin, this.owner.bubbleY );
			this.owner.arrowPath.lineTo( this.owner.bubbleX + this.owner.offsetX / 2, this.owner.bubbleY - this.owner.margin );
			this.owner.arrowPath.lineTo( this.owner.bubbleX + this.owner.offsetX / 2 + this.owner.margin, this.owner.bubbleY );
			this.owner.arrowPath.lineTo( this.owner.bubbleX + this.owner.offsetX, this.owner.bubbleY );
			this.owner.arrowPath.lineTo( this.owner.bubbleX + this.owner.offsetX, this.owner.bubbleY + this.owner.offsetY );
			this.owner.arrowPath.lineTo( this.owner.bubbleX, this.owner.bubbleY + this.owner.offsetY );

			this.owner.outlinePath.moveTo( this.owner.bubbleX, this.owner.bubbleY );
			this.owner.outlinePath.lineTo( this.owner.bubbleX + this.owner.offsetX / 2 - this.owner.margin + 1, this.owner.bubbleY );
			this.owner.outlinePath.lineTo( this.owner.bubbleX + this.owner.offsetX / 2 + 1, this.owner.bubbleY - this.owner.margin );
			this.owner.outlinePath.lineTo( this.owner.bubbleX + this.owner.offsetX / 2 + this.owner.margin + 1, this.owner.bubbleY );
			this.owner.outlinePath.lineTo( this.owner.bubbleX + this.owner.offsetX + 1, this.owner.bubbleY );
			this.owner.outlinePath.lineTo( this.owner.bubbleX + this.owner.offsetX + 1, this.owner.bubbleY + this.owner.offsetY + 1 );
			this.owner.outlinePath.lineTo( this.owner.bubbleX, this.owner.bubbleY + this.owner.offsetY + 1 ); 
		} else if( this.owner.placement == 2 ) {
			this.owner.bubbleX = 0;
			this.owner.bubbleY = 0;

			this.owner.arrowPath.moveTo( this.owner.bubbleX, this.owner.bubbleY );
			this.owner.arrowPath.lineTo( this.owner.bubbleX + this.owner.offsetX, this.owner.bubbleY );
			this.owner.arrowPath.lineTo( this.owner.bubbleX + this.owner.offsetX, this.owner.bubbleY + this.owner.offsetY / 2 - this.owner.margin );
			this.owner.arrowPath.lineTo( this.owner.bubbleX + this.owner.offsetX + this.owner.margin, this.owner.bubbleY + this.owner.offsetY / 2 );
			this.owner.arrowPath.lineTo( this.owner.bubbleX + this.owner.offsetX, this.owner.bubbleY + this.owner.offsetY / 2 + this.owner.margin );
			this.owner.arrowPath.lineTo( this.owner.bubbleX + this.owner.offsetX, this.owner.bubbleY + this.owner.offsetY );
			this.owner.arrowPath.lineTo( this.owner.bubbleX, this.owner.bubbleY + this.owner.offsetY );

			this.owner.outlinePath.moveTo( this.owner.bubbleX, this.owner.bubbleY );
			this.owner.outlinePath.lineTo( this.owner.bubbleX + this.owner.offsetX + 1, this.owner.bubbleY );
			this.owner.outlinePath.lineTo( this.owner.bubbleX + this.owner.offsetX + 1, this.owner.bubbleY + this.owner.offsetY / 2 - this.owner.margin );
			this.owner.outlinePath.lineTo( this.owner.bubbleX + this.owner.offsetX + this.owner.margin + 1, this.owner.bubbleY + this.owner.offsetY / 2 + 1 );
			this.owner.outlinePath.lineTo( this.owner.bubbleX + this.owner.offsetX + 1, this.owner.bubbleY + this.owner.offsetY / 2 + this.owner.margin + 1 );
			this.owner.outlinePath.lineTo( this.owner.bubbleX + this.owner.offsetX + 1, this.owner.bubbleY + this.owner.offsetY + 1 );
			this.owner.outlinePath.lineTo( this.owner.bubbleX, this.owner.bubbleY + this.owner.offsetY + 1 );
		} else if( this.owner.placement == 4 ) {
			this.owner.bubbleX = this.owner.margin;
			this.owner.bubbleY = 0;

			this.owner.arrowPath.moveTo( this.owner.bubbleX, this.owner.bubbleY );
			this.owner.arrowPath.lineTo( this.owner.bubbleX + this.owner.offsetX, this.owner.bubbleY );
			this.owner.arrowPath.lineTo( this.owner.bubbleX + this.owner.offsetX, this.owner.bubbleY + this.owner.offsetY );
			this.owner.arrowPath.lineTo( this.owner.bubbleX, this.owner.bubbleY + this.owner.offsetY );
			this.owner.arrowPath.lineTo( this.owner.bubbleX, this.owner.bubbleY + this.owner.offsetY / 2 + this.owner.margin );
			this.owner.arrowPath.lineTo( this.owner.bubbleX - this.owner.margin, this.owner.bubbleY + this.owner.offsetY / 2 );
			this.owner.arrowPath.lineTo( this.owner.bubbleX, this.owner.bubbleY + this.owner.offsetY / 2 - this.owner.margin );

			this.owner.outlinePath.moveTo( this.owner.bubbleX, this.owner.bubbleY );
			this.owner.outlinePath.lineTo( this.owner.bubbleX + this.owner.offsetX + 1, this.owner.bubbleY );
			this.owner.outlinePath.lineTo( this.owner.bubbleX + this.owner.offsetX + 1, this.owner.bubbleY + this.owner.offsetY + 1 );
			this.owner.outlinePath.lineTo( this.owner.bubbleX, this.owner.bubbleY + this.owner.offsetY + 1 );
			this.owner.outlinePath.lineTo( this.owner.bubbleX, this.owner.bubbleY + this.owner.offsetY / 2 + this.owner.margin );
			this.owner.outlinePath.lineTo( this.owner.bubbleX - this.owner.margin, this.owner.bubbleY + this.owner.offsetY / 2 );
			this.owner.outlinePath.lineTo( this.owner.bubbleX, this.owner.bubbleY + this.owner.offsetY / 2 - this.owner.margin );
		}
		else {
			// Any other placement paints nothing and leaves both paths empty.
			return;
		}
		this.owner.arrowPath.closePath();
		this.owner.outlinePath.closePath();

		// The body is filled before the border is stroked, so the border stays on top.
		g2.setColor(this.owner.highlightColor);
		g2.fill(this.owner.arrowPath);
		g2.setColor(this.owner.borderColor);
		g2.draw(this.owner.arrowPath);

		// The close box is drawn in the border colour while hovering and in the background colour
		// otherwise.
		g2.setColor(this.owner.hovering ? this.owner.borderColor : this.owner.backgroundColor);
		int width = 8;
		int x = this.owner.bubbleX + this.owner.offsetX - width - 3;
		int y = this.owner.bubbleY + 3;
		// The box is 8 by 8, inset 3 pixels from the body's top-right corner. Its bounds are kept
		// on the owner, so they follow the last paint.
		this.owner.closeArea.setBounds(x, y, width, width);

		g2.draw(this.owner.closeArea);
		// The two diagonals, inset 2 pixels, form an X inside the box.
		g2.drawLine(this.owner.closeArea.x + 2, this.owner.closeArea.y + 2, this.owner.closeArea.x + width - 2, this.owner.closeArea.y + width - 2);
		g2.drawLine(this.owner.closeArea.x + width - 2, this.owner.closeArea.y + 2, this.owner.closeArea.x + 2, this.owner.closeArea.y + width - 2);

		this.owner.panel.setLayout(new BoxLayout(this.owner.panel, BoxLayout.PAGE_AXIS));
		this.owner.panel.setBorder(this.owner.emptyBorder);
		// Container.add detaches the label from its current parent first, so adding it on every
		// paint still leaves one copy.
		this.owner.panel.add(this.owner.textLabel);
		// The window is clipped to the outline, so its visible area follows the bubble and its
		// arrow.
		this.owner.window.setShape(this.owner.outlinePath);

		// Once the bubble has been moved, repaints leave its position alone.
		if( !this.owner.moved ) {
			this.owner.position(this.owner.placement, this.owner.offsetX, this.owner.offsetY);
		}
	}
}
