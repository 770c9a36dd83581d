/*
 * Provides a button with a two-layer bevel border that looks raised at rest and flat while
 * pressed. The border colors come from the background color when configure runs. onPress,
 * onRelease and onExit swap between the two borders. When a StyledButtonUI is installed, onPress
 * and onRelease leave the border alone. Once setMargins has been called, every setFont call
 * resizes the button from the font's metrics.
 */
package CVS.ComponentsV2.buttons;

import CVS.ComponentsV2.ComponentBevelBorder;
import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FieldPadding;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.border.Border;

public class BevelButton extends ComponentButton {

	protected Border raisedBorder;
	protected Border flatBorder;
	private Icon icon = null;
	private FieldPadding margins;

	public BevelButton(String label) {
		super(label);
		this.configure();
	}

	protected void configure() {
		this.setFixedSize(75, 25);
		this.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

		// Borders

		Color bgColor = this.getBackground();
		Color lightColor = bgColor.brighter();
		Color darkColor = bgColor.darker();
		ComponentBevelBorder outerBorder = new ComponentBevelBorder(false);
		outerBorder.setColors(darkColor, lightColor);
		ComponentBevelBorder innerBorder = new ComponentBevelBorder(false);
		innerBorder.setColors(lightColor, darkColor);
		// The raised border stacks the inner bevel (light over dark) with an outer bevel of the
		// opposite colors. The flat border uses the inner bevel twice. Both are built once here,
		// so changing the background later does not recolor them.
		this.raisedBorder = BorderFactory.createCompoundBorder(innerBorder,
				outerBorder);
		this.flatBorder = BorderFactory.createCompoundBorder(innerBorder,
				innerBorder);
		this.setBorder(this.raisedBorder);
	}

	@Override
	protected void onPress() {
		if (!isCustomUI() && this.isEnabled()) {
			this.setBorder(flatBorder);
		}
	}

	@Override
	protected void onRelease() {
		if (!isCustomUI()) {
			this.setBorder(raisedBorder);
		}
	}

	@Override
	protected void onExit() {
		// This restores the raised border only if the pointer leaves while the model is not
		// pressed, so dragging out with the button held keeps the flat look. The null checks let
		// the method run safely before configure has built the borders.
		if ((this.raisedBorder != null) && (this.getModel() != null)) {
			boolean isRaised = (this.getBorder() == this.raisedBorder);
			boolean isPressed = this.getModel().isPressed();
			if (!isRaised && !isPressed) {
				this.setBorder(this.raisedBorder);
			}
		}
	}

	public void setCustomIcon(Icon icon) {
		this.icon = icon;
	}

	public Icon getCustomIcon() {
		return this.icon;
	}

	public void setMargins(int widthChars, int top, int bottom, int left,
			int right) {
		margins = new FieldPadding(widthChars, top, bottom, left, right);
		// Setting the current font again is how the new margins take effect, since the override
		// below recomputes the fixed size.
		this.setFont(this.getFont());
	}

	@Override
	public void setFont(Font f) {
		super.setFont(f);

		if (this.margins != null) {
			FontMetrics fontMetrics = FallbackFont.getMetrics(f);
			// For example, with 'W' 8 px wide, 10 columns and left/right margins of 4, the width
			// is 88. With a font height of 15 and top/bottom margins of 2, the height is 19.
			this.setFixedSize(
					fontMetrics.charWidth('W') * margins.getColumns()
							+ margins.getLeft() + margins.getRight(),
					fontMetrics.getHeight() + margins.getTop()
							+ margins.getBottom());
		}
	}

	private boolean isCustomUI() {
		boolean customUI = false;

		try {
			// If getUI throws, the error is reported and the UI counts as not custom, so the
			// border swapping goes ahead.
			customUI = this.getUI() instanceof StyledButtonUI;
		} catch (Throwable error) {
			ErrorReporter
					.report(error, this.getClass(), "Is a custom control button UI used?");
		}

		return customUI;
	}
}
