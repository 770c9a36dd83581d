/*
 * Draws a single string with a font and colour driven by five properties in a PropertyGroup: Text
 * Color, Font Name, Font Size, Bold and Italic. The constructor registers each property with this
 * object as listener, then applyFont reads them all. propertyChanged later updates the colour or
 * rebuilds the font. Width, ascent and descent are cached by measure, so it must run after text or
 * font changes. Serialisation stores the text as an attribute and the property tree as the first
 * child.
 */
package CVS.charts.primitives;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyListener;
import CVS.properties.PropertyVisitor;
import CVS.xml.XmlNode;
import CVS.chart.InteractionMode;
import app.chart.popup.ChartColors;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.LineMetrics;
import java.util.Vector;

public class TextLabel implements ChartModule, PropertyListener {
	private String text;
	private Font font;
	private Color color;
	private int textWidth;
	private int ascent;
	private int descent;
	private PropertyGroup propertyStore;

	public TextLabel() {
		text = "";
		// This font and colour are placeholders; applyFont replaces them from the property
		// defaults at the end of the constructor.
		font = FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL, 12,
				FontStyle.STYLE_PLAIN);
		color = Color.WHITE;
		textWidth = 0;
		ascent = 0;
		descent = 0;
		propertyStore = new PropertyGroup();
		// Properties must exist before applyFont, which reads each one by name.
		initProperties(propertyStore.getChangeListener());
		applyFont();
	}

	@Override
	public void drawText(Graphics g, InteractionMode opMode, int x, int y) {
		Graphics2D g2d = (Graphics2D) g;
		g2d.setFont(font);
		// SELECTION mode draws in the shared foreground colour instead of the label colour.
		if (opMode == InteractionMode.SELECTION) {
			g2d.setColor(ChartColors.FOREGROUND);
		} else {
			g2d.setPaint(color);
		}
		g2d.drawString(text, x, y);
	}

	@Override
	public int getWidth() {
		return textWidth;
	}

	@Override
	public int getAscent() {
		return ascent;
	}

	@Override
	public int getDescent() {
		return descent;
	}

	@Override
	public void measure(Graphics g) {
		// Without a Graphics, width becomes 0, ascent the font's point size, and descent keeps its
		// old value.
		if (g == null) {
			textWidth = 0;
			ascent = font.getSize();
			return;
		}
		FontMetrics fm = g.getFontMetrics(this.font);
		// Metrics are truncated to whole pixels.
		textWidth = (int) fm.getStringBounds(text, g).getWidth();
		LineMetrics lineMetrics = fm.getLineMetrics(text, g);
		ascent = (int) lineMetrics.getAscent();
		descent = (int) lineMetrics.getDescent();
	}

	private void initProperties(PropertyVisitor generator) {
		PropertyFactory factory = PropertyFactory.getInstance();
		// Colors
		Property property = factory.colorProperty("Text Color", Color.PINK);
		property.addChangeListener(this);
		generator.visit(property);

		// Font name
		Vector fontFamilies = new Vector();
		String[] fontFamiliesArray = ScreenHelper.getInstance()
				.getAvailableFontNames();
		for (int i = 0; i < fontFamiliesArray.length; i++)
			fontFamilies.addElement(fontFamiliesArray[i]);
		// The first available font name is chosen, or "Serif" when none is reported.
		String selected = "Serif";
		if (fontFamilies.size() > 0)
			selected = (String) fontFamilies.firstElement();
		property = factory.stringProperty("Font Name", selected, fontFamilies
				.elements());
		property.addChangeListener(this);
		generator.visit(property);

		// Font size
		property = factory.intProperty("Font Size", 18, 8, 500);
		property.addChangeListener(this);
		generator.visit(property);

		// Font style
		property = factory.boolProperty("Bold", false);
		property.addChangeListener(this);
		generator.visit(property);
		property = factory.boolProperty("Italic", false);
		property.addChangeListener(this);
		generator.visit(property);
	}

	public PropertyContainer getProperties() {
		return propertyStore.getModel();
	}

	public String getText() {
		return text;
	}

	public void setText(String msg) {
		text = msg;
	}

	@Override
	public void propertyChanged(Property property) {
		// A colour change updates only color; any other property rebuilds the font from all four
		// font properties together.
		if (property.getName().equals("Text Color")) {
			color = (Color) property.getValue();
		} else {
			PropertyContainer properties = getProperties();
			String name = toFontName(properties.getProperty("Font Name"));
			Property boldProperty = properties.getProperty("Bold");
			Property italicProperty = properties.getProperty("Italic");
			int style = toFontStyle(boldProperty, italicProperty);
			Property sizeProperty = properties.getProperty("Font Size");
			int pointSize = toFontSize(sizeProperty);
			font = new Font(name, style, pointSize);
		}
	}

	private String toFontName(Property property) {
		return (String) property.getValue();
	}

	private int toFontStyle(Property boldProperty, Property italicProperty) {
		Boolean boldValue = (Boolean) boldProperty.getValue();
		Boolean italicValue = (Boolean) italicProperty.getValue();
		// Bold adds 1 and italic 2, matching Font.BOLD and Font.ITALIC, so both give 3.
		int style = 0;
		if (boldValue)
			style += 1;
		if (italicValue)
			style += 2;
		return style;
	}

	private int toFontSize(Property property) {
		return ((Integer) property.getValue()).intValue();
	}

	/**
	 * Reads the same values as propertyChanged and also the colour, so the label matches every
	 * current property.
	 */
	private void applyFont() {
		PropertyContainer properties = getProperties();
		String name = toFontName(properties.getProperty("Font Name"));
		Property boldProperty = properties.getProperty("Bold");
		Property italicProperty = properties.getProperty("Italic");
		int style = toFontStyle(boldProperty, italicProperty);
		Property sizeProperty = properties.getProperty("Font Size");
		int pointSize = toFontSize(sizeProperty);
		font = new Font(name, style, pointSize);
		color = (Color) properties.getProperty("Text Color").getValue();
	}

	@Override
	public XmlNode toElement() {
		XmlNode self = new XmlNode("item");
		self.setAttribute("value", text);
		// The property tree goes in as the first child, which fromElement reads back.
		XmlNode propertyRoot = getProperties().getPropertyKind();
		self.addChild(propertyRoot);
		return self;
	}

	@Override
	public void fromElement(XmlNode self) {
		// Any error during restore is caught and ignored. The text is assigned first, so it can
		// change even when the properties are not restored.
		try {
			text = self.getAttribute("value");
			PropertyContainer properties = getProperties();
			XmlNode propertyRoot = (XmlNode) self.getChildren().firstElement();
			properties.setPropertyKind(propertyRoot);
		} catch (Throwable err) {
		}
	}

}
