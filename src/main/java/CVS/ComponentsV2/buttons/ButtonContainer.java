/*
 * Describes a popup-like holder of DrawerMenuItems that a DrawerButton places relative to itself
 * with showAt. It sends command strings to its StringActionListeners and reports showing and
 * hiding to StateListeners. findButton looks up an item by its command, and the width and height
 * are used to compute the popup offset.
 */
package CVS.ComponentsV2.buttons;

import CVS.ComponentsV2.listener.StringActionListener;

import java.awt.Point;

import javax.swing.JComponent;

public interface ButtonContainer {

	void addActionListener(StringActionListener listener);

	void removeActionListener(StringActionListener listener);

	void addStateListener(StateListener listener);

	void removeStateListener(StateListener listener);

	void showAt(JComponent component, Point position);

	DrawerMenuItem findButton(String command);

	int getWidth();

	int getHeight();

	void setMinWidth(int width);
}
