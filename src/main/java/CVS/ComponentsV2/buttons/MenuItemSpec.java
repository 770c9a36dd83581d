/*
 * Holds the command, text and font that a DrawerMenuItem copies when it is built.
 */
package CVS.ComponentsV2.buttons;

import java.awt.Font;

class MenuItemSpec {
	private String command;
	private String text;
	private Font font;
	
	public MenuItemSpec(String command, String text, Font font){
		this.command = command;
		this.text = text;
		this.font = font;
	}

	public Font getFont() {
		return font;
	}

	public String getCommand() {
		return command;
	}

	public String getText() {
		return text;
	}
}
