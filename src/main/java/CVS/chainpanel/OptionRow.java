/*
 * A transparent row holding one themed check box. A change made through setChecked, or one
 * reported by the box's check listener, reaches the owner's onRowChanged until dispose clears the
 * owner.
 */
package CVS.chainpanel;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.chainpanel.model.PadTheme;

import java.awt.BorderLayout;
import java.awt.Font;

class OptionRow extends ComponentPanel {

  private OptionRowOwner owner;

  private CVSCheckBox checkbox;
  private OptionRowListener listener;


  public OptionRow(OptionRowOwner owner, String text, PadTheme theme) {
    super();

    this.owner = owner;

    // The check id is empty and the text comes from the caller. The box is neither focusable nor
    // opaque, so whatever lies behind the transparent row shows through.
    this.checkbox = new CVSCheckBox("", text);
    this.checkbox.setFocusable(false);
    this.checkbox.setFocusPainted(false);
    this.checkbox.setOpaque(false);
    this.checkbox.setForeground(theme.getForeground());
    
    buildLayout();

    this.listener = new OptionRowListener(this);
    this.checkbox.addCheckListener(this.listener);
  }


  @Override
  public void dispose() {
    if (canClose()) return;

    this.checkbox.removeCheckListener(this.listener);
    this.checkbox.dispose();
    this.owner = null;

    super.dispose();
  }


  protected void buildLayout() {
    setOpaque(false);

    setLayout(new BorderLayout());
    add(this.checkbox, BorderLayout.CENTER);

    // The row height follows the check box's preferred height for its current font.
    setHeight2(this.checkbox.getPreferredSize().height);
  }


  public void setChecked(boolean checked) {
    // An unchanged value returns early, so the owner hears only real changes.
    if (checked == this.checkbox.isSelected()) return;

    this.checkbox.setSelected(checked);

    OptionRowOwner localOwner = this.owner;
    if (localOwner != null) {
      localOwner.onRowChanged(this);
    }
  }


  public boolean getChecked() {
    return this.checkbox.isSelected();
  }


  public void setCheckFont(Font font) {
    if (this.checkbox != null) {
      this.checkbox.setFont(font);
    }
  }


  /**
   * OptionRowListener calls this on each check. The owner is read into a local so that the null
   * test and the call see the same reference.
   */
  protected void notifyOwner() {
    OptionRowOwner localOwner = this.owner;
    if (localOwner != null) {
      localOwner.onRowChanged(this);
    }
  }
}
