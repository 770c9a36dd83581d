/*
 * Label that reports a preferred width of zero while keeping JLabel's preferred height.
 */
package CVS.algo.install;

import java.awt.Dimension;

import javax.swing.JLabel;

class ZeroWidthLabel extends JLabel {
	@Override
	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		size.width = 0;
		return size;
	}
}
