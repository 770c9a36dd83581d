/*
 * Installs one StyledComboBoxUI, created once per style, on combo boxes and forwards font changes
 * to that UI.
 */
package CVS.ComponentsV2.form;

import CVS.ComponentsV2.FontStylable;
import CVS.ComponentsV2.TextComboBox;

import java.awt.Dimension;
import java.awt.Font;

public class ComboBoxStyle implements FontStylable
{
    protected final StyledComboBoxUI ui;

    public ComboBoxStyle()
    {
        // createUI runs inside the constructor, so a subclass override runs before that subclass's
        // own fields are initialised.
        this.ui=createUI();
    }



    protected StyledComboBoxUI createUI()
    {
        return new StyledComboBoxUI();
    }

    @Override
    public void applyStyle(TextComboBox instance)
    {
        instance.setUI(ui);
        instance.applySize((Dimension)null);
    }

    @Override
    public void applyStyle(Font font)
    {
        ui.updateFont(font);
    }

}
