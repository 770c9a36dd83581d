package CVS.login;

import CVS.ProductConfig;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.listener.ValueListener;
import CVS.Language;
import CVS.util.ErrorReporter;

import java.util.Objects;

/**
 * Language combo listener of the v2 login window: a chosen language becomes the product's
 * language, and the labels are drawn again in its font.
 */
class LoginLanguageListener implements ValueListener {
	final LoginFrame5 frame;

	LoginLanguageListener (final LoginFrame5 frame) {
		Objects.requireNonNull (frame);
		this.frame = frame;
	}

	@Override
	public void putObject (final String name, final Object value) {
		try {
			// Events sent while the selector refills its items are skipped.
			if (!"Language".equals (name) || !frame.languageChooser.isListening ())
				return;
			final Language language = frame.languageChooser.languageForName (String.valueOf (value));
			ProductConfig.setLanguage (language);
			frame.labelFont = FontFactory.getFontByLanguage (language, FontFamily.FAMILY_ARIAL, 12.0F, FontStyle.STYLE_PLAIN);
			frame.refreshLabels ();
		} catch (final Throwable t) {
			ErrorReporter.report (t, getClass (), "Login v2 - selection performed: " + name);
		}
	}

	@Override
	public void putString (final String name, final String value) {
	}

	@Override
	public void putBoolean (final String name, final boolean value) {
	}
}
