/*
 * Shows an account's price-change warning threshold as one row: a label, the editor component
 * built from the account's property, and a percent sign, all sized from the plain default font.
 * Failures while building are reported and not thrown, which can leave the row empty or partly
 * built.
 */
package CVS.order.session;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;
import CVS.properties.PropertyContainer;
import CVS.util.ErrorReporter;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;

public class OrderPriceThresholdEditor extends ComponentPanel {

	private PropertyContainer account;
	Font font;

	public OrderPriceThresholdEditor(PropertyContainer account) {
		this.account = account;
		font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		buildPanel();
	}

	@Override
	public void release() {
		if(canClose()) {
			return;
		}
		
		super.release();
	}
	
	private void buildPanel() {
		
		
		FontMetrics metrics = FallbackFont.getMetrics(font);
		// Leaves room for three wide characters plus 30 pixels, with a minimum of 80 by 25. For
		// example, a 12-pixel 'W' gives 66, which is raised to 80.
		int width = metrics.charWidth('W') * 3 + 30;
		width = Math.max(width, 80);
		int height = metrics.getHeight() + 6;
		height =  Math.max(height, 25);
		
		Dimension size = new Dimension(width, height);

		try {
			// Setting minimum, preferred and maximum to one size keeps the box layout from
			// stretching the editor.
			JComponent c = account.getProperty("Warning price changed threshold").getOrCreateComponent();
			c.setFont(font);
			c.setMinimumSize(size);
			c.setPreferredSize(size);
			c.setMaximumSize(size);
			
			AutoSizeLabel first = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Warning for price past threshold"));
			AutoSizeLabel second = new AutoSizeLabel("%");

			this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			this.add(first);
			this.add(Box.createHorizontalStrut(5));
			this.add(c);			
			this.add(second);
			this.add(Box.createHorizontalStrut(5));
			this.add(Box.createHorizontalGlue());


		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(),"OrderPriceThresholdEditor - create the panel");
		}

	}
}
