/*
 * Builds a settings panel for choosing between a static bar size, picked in the "Size" property's
 * own component, and a scalable one. The constructor creates both radio buttons and the shared
 * BarSizeListener before calling buildLayout. buildLayout registers that listener and reads the
 * container's current "Bar Size Mode" to preselect a button. After that, each click on a button
 * goes through BarSizeListener back into the same container. release detaches the listener,
 * disposes both buttons and drops the container reference.
 */
package CVS.chart.renderer;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.TransparentPanel;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.util.ErrorReporter;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;

public class BarSizePanel extends ComponentPanel
{
	private Font fnt;
	private FontMetrics fm;
	/**
	 * Package-private so BarSizeListener can read the selection state; the other option needs no
	 * such access.
	 */
	RadioButton staticOption;
	private RadioButton scalableOption;
	/**
	 * Shared with BarSizeListener, which writes "Bar Size Mode" into it; release sets it to null.
	 */
	PropertyContainer settings;
	private BarSizeListener listener;
	
	public BarSizePanel(PropertyContainer settings)
	{
		this.fnt = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		this.fm = FallbackFont.getMetrics(fnt);
		this.settings = settings;
		this.staticOption = new RadioButton("Static", "");
		this.scalableOption = new RadioButton("Scalable", Messages.getMessage("Charts", "id_scalable"));

		// Must be created before buildLayout runs, because buildLayout registers this instance on
		// both buttons.
		listener = new BarSizeListener(this);
		buildLayout();
	}

	@Override
	public void release()
	{
		// When canClose reports true, nothing is released and the buttons keep their listener.
		if(canClose())
		{
			return;
		}

		super.release();
		
		staticOption.removeActionListener(listener);
		staticOption.dispose();

		scalableOption.removeActionListener(listener);
		scalableOption.dispose();
		
		settings = null;
		listener = null;
	}

	public void buildLayout()
	{		
		try
		{
			staticOption.setFont(fnt);
			staticOption.setOpaque(false);
			
			scalableOption.setFont(fnt);
			scalableOption.setOpaque(false);
			
			// The group makes the two options mutually exclusive, so the listener can decide the
			// mode by checking the static option alone.
			ButtonGroup sizeMode = new ButtonGroup();
			sizeMode.add(staticOption);
			sizeMode.add(scalableOption);

			Property p = settings.getProperty("Bar Size Mode");
			// Any stored value other than exactly "Static" preselects the scalable option.
			if("Static".equals(p.getValue().toString()))
			{
				staticOption.setSelected(true);
			}
			else
			{
				scalableOption.setSelected(true);
			}

			staticOption.addActionListener(listener);
			scalableOption.addActionListener(listener);

			// Six widths of 'W' plus 30 px: with an 8 px 'W' and a 15 px line height, the size
			// component is fixed at 78 x 21. Setting the minimum, preferred and maximum sizes
			// equal stops BoxLayout from stretching it.
			int w = fm.charWidth('W') * 6 + 30;
			int h = fm.getHeight() + 6;

			Dimension dim = new Dimension(w, h);

			Property size = settings.getProperty("Size");
			JComponent cmp = size.getOrCreateComponent();
			cmp.setFont(fnt);
			cmp.setMinimumSize(dim);
			cmp.setPreferredSize(dim);
			cmp.setMaximumSize(dim);

			TransparentPanel comboPanel = new TransparentPanel();
			comboPanel.setLayout(new BoxLayout(comboPanel, BoxLayout.X_AXIS));
			comboPanel.add(staticOption);
			comboPanel.add(cmp);

			TransparentPanel autoPanel = new TransparentPanel();
			autoPanel.setLayout(new BoxLayout(autoPanel, BoxLayout.X_AXIS)); 
			autoPanel.add(scalableOption);

			AutoSizeLabel sizeLabel = new AutoSizeLabel(Messages.getMessage("Properties", "id_chart_dataview_size"));
			
			TransparentPanel hBox = new TransparentPanel();
			hBox.setLayout(new BoxLayout(hBox, BoxLayout.X_AXIS));
			hBox.add(sizeLabel);
			hBox.add(Box.createHorizontalGlue());
			hBox.add(comboPanel);
			
			// aligns the scalable option with the static option above it
			int plus = comboPanel.getPreferredSize().width - autoPanel.getPreferredSize().width;

			// Glue pushes the scalable row to the right edge, and the trailing strut is the width
			// difference computed above. For example, a 150 px combo row and an 80 px auto row
			// give a 70 px strut, so both radio buttons start at the same x.
			TransparentPanel rhBox = new TransparentPanel();
			rhBox.setLayout(new BoxLayout(rhBox, BoxLayout.X_AXIS));
			rhBox.add(Box.createHorizontalGlue());
			rhBox.add(autoPanel);
			rhBox.add(Box.createHorizontalStrut(plus));
			rhBox.setHeight2(fm.getHeight() + 6);

			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			add(hBox);
			add(rhBox);
			add(Box.createVerticalGlue());

		} catch (Throwable t){
			// A failure while building is reported, not thrown, so the panel can be left partly
			// laid out.
			ErrorReporter.report(t, getClass(), "PreferencesDialog - create bar size panel");
		}
	}
}
