/*
 * Lays out the algo trading theme editor, with a titled block of four colour rows on top and the
 * AlgoSignalTable preview below. The second argument to each createRow is the property id that
 * AlgoThemeSettings registers, so each row is bound to its stored colour by that exact string.
 * When any property changes, the preview is asked to repaint. If building fails, the error is
 * reported and the partly filled panel is still returned.
 */
package CVS.algo.ui;

import CVS.ComponentsV2.CachedFont;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.themes.LayeredPreviewPanel;
import CVS.themes.ModuleConfig;
import CVS.themes.ThemePanel;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class AlgoThemeEditor extends ThemePanel {

	public AlgoThemeEditor(ModuleConfig formatter) {
		super(formatter);
	}

	@Override
	protected String getThemeKey() {
		return "Algo Trading";
	}

	@Override
	protected JPanel createContentPanel() {
		JPanel content = new JPanel();

		try {
			content.setLayout(new BorderLayout());

			JPanel upper = new JPanel();
			// Because the row count is non-zero, GridLayout ignores the 4 and derives the columns
			// from the child count. With the two children added below, (2 + 2 − 1) / 2 = 1 column,
			// so the colour block sits above a blank cell of equal height.
			upper.setLayout(new GridLayout(2, 4));

			Font titleFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
			FontMetrics fm = CachedFont.getMetrics(titleFont);

			ComponentPanel colors = new ComponentPanel();
			TitledBorder colorsBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Colors"));
			colorsBorder.setTitleFont(titleFont);
			colors.setLayout(new GridLayout(2, 2, 10, 10));
			colors.add(createRow(Messages.getMessage("Properties", "id_odd_row_background"), "Odd Background Color"));
			colors.add(createRow(Messages.getMessage("Properties", "id_even_row_background"), "Even Background Color"));
			colors.add(createRow(Messages.getMessage("Properties", "id_odd_row_foreground"), "Odd Foreground Color"));
			colors.add(createRow(Messages.getMessage("Properties", "id_even_row_foreground"), "Even Foreground Color"));

			upper.setBorder(colorsBorder);
			upper.add(colors);
			upper.add(new JLabel());

			content.add(upper, BorderLayout.NORTH);

			ComponentPanel preview = new ComponentPanel();
			preview.setLayout(new BoxLayout(preview, BoxLayout.Y_AXIS));

			TitledBorder borderPreview = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Preview"));
			borderPreview.setTitleFont(titleFont);
			preview.setBorder(borderPreview);

			LayeredPreviewPanel selector = getThemeSelector();
			// The preview is sized from the title font: about 30 "W" widths plus 80 px wide, and 7
			// lines plus 18 px high. For example, a 10 px "W" and a 15 px line give 380 × 123.
			selector.setPreviewSize(30 * fm.stringWidth("W") + 80, 7 * fm.getHeight() + 18);
			preview.add(selector);
			content.add(preview, BorderLayout.SOUTH);
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "ALGO Trading - create theme editor");
		}

		return content;
	}

	@Override
	protected void onPropertyChanged(Property p) {
		// The cast assumes the theme selector is the AlgoSignalTable preview. The null check
		// covers calls that arrive before a selector exists.
		AlgoSignalTable selector = (AlgoSignalTable) getThemeSelector();
		if (selector != null)
			selector.repaintPreview();
	}
}
