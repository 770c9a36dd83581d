/*
 * Static entry points that pair each button type with a colour scheme: icon buttons get blue-green
 * or rose, and text buttons get the default. The constructors are package-private, so code outside
 * the package creates buttons here.
 */
package CVS.ui.table.renderer.button;

/**
 * Creates buttons together with their colour schemes.
 */
public class ButtonFactory {

	public static ImageIconButton createIconButton(String icon) {
		return new ImageIconButton(icon, new BlueGreenColorScheme());
	}

	public static ImageIconButton createRoseIconButton(String icon) {
		return new ImageIconButton(icon, new RoseColorScheme());
	}

	public static TextButton createTextButton(String text) {
		return new TextButton(text, new DefaultColorScheme());
	}

}
