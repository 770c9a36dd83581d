/*
 * Edits QCCB settings in two rows: an allow check box, then an indented label with dropdown and
 * docked radio buttons. loadFromSettings copies the bound QccbSettings into the controls and
 * saveToSettings writes them back; neither runs on its own. Each change of the allow box reaches
 * updateEnabled through EditorCheckListener, so the second row follows it. Errors are reported
 * through ErrorReporter instead of thrown.
 */
package CVS.chainpanel;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.listener.CheckListener;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;

public class QccbEditor extends ComponentPanel {

  private CVSCheckBox allowCheck;
  private AutoSizeLabel displayCombo;
  private RadioButton dockedRadio;
  private RadioButton dropdownRadio;
  private QccbSettings settings;

  private CheckListener checkListener;


  public QccbEditor(QccbSettings settings) {
    super();

    this.checkListener = new EditorCheckListener(this);

    this.settings = settings;

    this.allowCheck = new CVSCheckBox(
      "allow",
      Messages.getMessage("Properties", "id_pl_qccb_allow")
    );

    this.displayCombo = new AutoSizeLabel(
      Messages.getMessage("Properties", "id_pl_qccb_display_as")
    );

    this.dockedRadio = new RadioButton(
      "", Messages.getMessage("Properties", "id_pl_qccb_display_docked")
    );

    this.dropdownRadio = new RadioButton(
      "", Messages.getMessage("Properties", "id_pl_qccb_display_dropdown")
    );

    // Both radios go into one group. saveToSettings reads only the docked radio and treats any
    // other state as dropdown.
    RadioGroup radioGroup = new RadioGroup();
    radioGroup.addRadio(this.dockedRadio);
    radioGroup.addRadio(this.dropdownRadio);

    // One plain default font is shared by all four controls and also sizes the rows in
    // buildLayout.
    Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    this.allowCheck.setFont(font);
    this.displayCombo.setFont(font);
    this.dockedRadio.setFont(font);
    this.dropdownRadio.setFont(font);

    buildLayout(font);

    this.allowCheck.addCheckListener(this.checkListener);
  }


  @Override
  public void dispose() {
    if (canClose()) return;

    this.allowCheck.removeCheckListener(this.checkListener);
    this.allowCheck.dispose();
    this.dockedRadio.dispose();
    this.dropdownRadio.dispose();

    this.settings = null;

    super.dispose();
  }


  private void buildLayout(Font font) {
    try {
      // Each row is the font's line height plus 6, so a font height of 15 gives 21-unit rows and a
      // 42-unit panel.
      int rowHeight = getFontMetrics(font).getHeight() + 6;

      ComponentPanel line1 = new ComponentPanel();
      line1.setLayout(new BoxLayout(line1, BoxLayout.X_AXIS));
      line1.add(this.allowCheck);
      line1.add(Box.createHorizontalGlue());
      line1.setHeight2(rowHeight);

      ComponentPanel line2 = new ComponentPanel();
      line2.setLayout(new BoxLayout(line2, BoxLayout.X_AXIS));
      // A 22-unit strut indents the second row, and glue spreads the label and the two radios
      // across the remaining width.
      line2.add(Box.createHorizontalStrut(22));
      line2.add(this.displayCombo);
      line2.add(Box.createHorizontalGlue());
      line2.add(this.dropdownRadio);
      line2.add(Box.createHorizontalGlue());
      line2.add(this.dockedRadio);
      line2.add(Box.createHorizontalGlue());
      line2.setHeight2(rowHeight);

      // Two equal grid cells hold the rows, matching the doubled height set below.
      setLayout(new GridLayout(2,1));
      add(line1);
      add(line2);

      setHeight2(2 * rowHeight);
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "QCCB - build settings editor");
    }
  }


  /**
   * Does nothing when there are no settings. Any display other than DOCKED, including null,
   * selects the dropdown radio.
   */
  public void loadFromSettings() {
    try {
      QccbSettings qccbSettings = this.settings;
      if (qccbSettings == null) return;

      this.allowCheck.setSelected(qccbSettings.getAllowed());

      if (qccbSettings.getDisplay() == DisplayMode2.DOCKED) {
        this.dockedRadio.setSelected(true);
      } else {
        this.dropdownRadio.setSelected(true);
      }

      // Called directly so that the second row's enabled state matches the loaded check value.
      updateEnabled();
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "QCCB - load editor from settings");
    }
  }


  /**
   * Writes the allow flag, and chooses DOCKED only when the docked radio is selected, otherwise
   * DROPDOWN.
   */
  public void saveToSettings() {
    try {
      this.settings.setAllowed(this.allowCheck.isSelected());

      if (this.dockedRadio.isSelected()) {
        this.settings.setDisplay(DisplayMode2.DOCKED);
      } else {
        this.settings.setDisplay(DisplayMode2.DROPDOWN);
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "QCCB - save editor to settings");
    }
  }


  /**
   * The label and both radios are enabled exactly when the allow box is checked; for example,
   * unchecking it greys out the whole second row.
   */
  final void updateEnabled() {
    try {
      boolean enabled = this.allowCheck.isSelected();

      this.displayCombo.setEnabled(enabled);
      this.dockedRadio.setEnabled(enabled);
      this.dropdownRadio.setEnabled(enabled);
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "QCCB - event activation changed");
    }
  }
}
