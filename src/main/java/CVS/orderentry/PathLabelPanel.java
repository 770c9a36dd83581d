/*
 * Shows an order's description as a vertical stack of labels, one per "/"-separated segment. Each
 * setPath overload clears the panel and, for a non-null order, builds labels from the text
 * produced by that order type's formatter; a null order leaves the panel empty. Both buildLabels
 * variants lay out and label the segments in the same way.
 */
package CVS.orderentry;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.r.order.MultiLegOrder;
import CVS.order.text.OrderTextFormatter;
import CVS.dom.connection.OrderEntry;
import app.order.text.OrderText;

import java.awt.Font;
import java.awt.GridLayout;
import java.util.StringTokenizer;

import javax.swing.JLabel;

public class PathLabelPanel extends ComponentPanel
{
	private void buildLabels(MultiLegOrder order)
	{
		String text = OrderTextFormatter.describeTicketBySetting(order);
		StringTokenizer strToken = new StringTokenizer(text, "/", false);
		int n = strToken.countTokens();
		// There is one grid row per segment. For example, "Buy / 100 / XYZ" yields three rows:
		// "Buy /", "100 /" and "XYZ". Only the last segment lacks the trailing separator, and
		// empty segments between adjacent slashes are skipped by the tokenizer.
		setLayout(new GridLayout(n, 1));
		int counter = 0;
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		while(strToken.hasMoreTokens())
		{
			JLabel c;
			if(counter == n-1)
				c = new JLabel(strToken.nextToken().trim());
			else
				c = new JLabel(strToken.nextToken().trim() + " /");
			c.setFont(font);
			add(c);
			counter++;
		}
	}

	private void buildLabels(OrderEntry order)
	{
		String text = OrderText.describeOrderByMode(order);
		StringTokenizer strToken = new StringTokenizer(text, "/", false);
		int n = strToken.countTokens();
		setLayout(new GridLayout(n, 1));
		int counter = 0;
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		while(strToken.hasMoreTokens())
		{
			JLabel c;
			if(counter == n-1)
				c = new JLabel(strToken.nextToken().trim());
			else
				c = new JLabel(strToken.nextToken().trim() + " /");
			c.setFont(font);
			add(c);
			counter++;
		}
	}

	public void setPath( MultiLegOrder order)
	{
		// Clearing comes first, so repeated calls replace the labels rather than appending to
		// them.
		removeAll();
		if(order != null)
		{
			buildLabels(order);
		}
	}

	public void setPath(OrderEntry order)
	{
		removeAll();
		if(order != null)
		{
			buildLabels(order);
		}
	}
}
