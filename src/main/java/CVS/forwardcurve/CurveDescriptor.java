/*
 * Holds the settings for drawing one curve: a security, a start-date spec, a color, a line
 * thickness and an enabled flag. It converts them to and from a "curve" XML node. toXml writes the
 * security name as "symbol" and encodes the start date as a "date" or "daysAgo" attribute. fromXml
 * reads the same attributes back, resolves the symbol through ExchangesData and fills in defaults
 * for missing ones. Both conversions report any Throwable through ErrorReporter and return null
 * rather than throwing.
 */
package CVS.forwardcurve;

import CVS.LifecycleObject;
import CVS.contract.Security;
import CVS.contract.ExchangesData;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.Timestamps;
import CVS.xml.XmlNode;

import java.awt.Color;

/**
 * Controls the graphing of a single curve identified via instrument and a start date
 */
public class CurveDescriptor extends LifecycleObject {
	private final boolean enabled;
	private Security security;
	private ForwardCurveStartDate startDate;
	private Color color;
	private int thickness;

	public CurveDescriptor(Security security, ForwardCurveStartDate spec, Color color, int thickness, boolean enabled) {
		super();
		this.security = security;
		this.startDate = spec;
		this.color = color;
		this.thickness = thickness;
		this.enabled = enabled;
	}

	/**
	 * @return the security
	 */
	public Security getSecurity() {
		return this.security;
	}

	/**
	 * @return the startDate
	 */
	public ForwardCurveStartDate getDateSpec() {
		return this.startDate;
	}

	/**
	 * @return the color
	 */
	public Color getColor() {
		return this.color;
	}

	/**
	 * @return the thickness
	 */
	public int getThickness() {
		return this.thickness;
	}

	@Override
	public String toString() {
		return this.security.getName() + " ~ " + this.startDate.toString();
	}

	public static XmlNode toXml(CurveDescriptor descriptor) {
		try {
			if (descriptor == null)
				return null;
			XmlNode node = new XmlNode("curve");
			// The color is stored as the signed decimal of getRGB, so opaque green (0xFF00FF00) is
			// written as "-16711936"; fromXml rebuilds it with new Color(int), which keeps only
			// the low 24 bits and makes the color opaque.
			node.setAttribute("color", String.valueOf(descriptor.getColor().getRGB()));
			node.setAttribute("symbol", descriptor.getSecurity().getName());
			node.setAttribute("thickness", String.valueOf(descriptor.getThickness()));
			node.setAttribute("enabled", String.valueOf(descriptor.isEnabled()));
			ForwardCurveStartDate startDate = descriptor.getDateSpec();
			StartDateType type = startDate.getType();
			// A type other than the three handled here writes no date attribute, which fromXml
			// reads back as today.
			if (type == StartDateType.TODAY)
				node.setAttribute("date", "today");
			else if (type == StartDateType.N_DAYS_AGO)
				node.setAttribute("daysAgo", String.valueOf(startDate.getDaysAgo()));
			else if (type == StartDateType.DATE)
				node.setAttribute("date", Timestamps.timestampFor(startDate.getDate().getMillis()));
			return node;
		} catch (Throwable t) {
			ErrorReporter.report(t, CurveDescriptor.class, "FC: from curve descriptor to xml");
		}
		return null;
	}

	public static CurveDescriptor fromXml(XmlNode node) {
		try {
			Color color = null;

			String s = null;
			s = node.getAttribute("color");
			// A missing color falls back to green; text that is not an integer throws and ends in
			// the catch below, so no descriptor is returned.
			if (s == null)
				color = Color.GREEN;
			else {
				int rgb = Integer.parseInt(s);
				color = new Color(rgb);
			}

			// The thickness stays 2 unless a "thickness" attribute is present.
			int thickness = 2;
			s = node.getAttribute("symbol");
			final ExchangesData referenceHandler = ExchangesData.getInstance();
			Security security = referenceHandler.getProductById(s);
			// When no security is found for the symbol, the descriptor is dropped by returning
			// null without any report.
			if (security == null)
				return null;

			boolean enabled = true;
			ForwardCurveStartDate startDate = null;

			s = null;
			// daysAgo wins when both daysAgo and date are present; a missing date or the literal
			// "today" means today, and any other text is parsed as the compact timestamp that
			// toXml writes.
			s = node.getAttribute("daysAgo");
			if (s != null) {
				int daysAgo = Integer.parseInt(s);
				startDate = new ForwardCurveStartDate(daysAgo);
			} else {
				s = node.getAttribute("date");
				if (s == null || s.equals("today"))
					startDate = new ForwardCurveStartDate();
				else {
					long timestamp = Timestamps.parseCompactTimestamp(s);
					DateTime date = new DateTime(timestamp);
					startDate = new ForwardCurveStartDate(date);
				}
			}

			s = null;
			s = node.getAttribute("thickness");
			if (s != null)
				thickness = Integer.parseInt(s);

			s = null;
			s = node.getAttribute("enabled");
			// Boolean.parseBoolean gives true only for "true" in any letter case, so any other
			// text disables the curve; a missing attribute keeps the default true.
			if (s != null)
				enabled = Boolean.parseBoolean(s);

			return new CurveDescriptor(security, startDate, color, thickness, enabled);
		} catch (Throwable t) {
			ErrorReporter.report(t, CurveDescriptor.class, "FC: from xml to curve descriptor");
		}
		return null;
	}

	public boolean isEnabled() {
		return this.enabled;
	}
}
