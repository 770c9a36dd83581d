/*
 * Shows a confirmation popup asking whether the current settings should be saved as the default,
 * with one check box per chart type (regular, spread, point and figure). All boxes start checked.
 * Ok copies the checked types into selectedTypes and Cancel leaves it null, and both close the
 * popup. Because beforeShow clears the result on every opening, the caller reads getSelectedTypes
 * after closing and treats null as no save.
 */
package CVS.chart;

import CVS.IconLoader;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

class SaveDefaultsDialog extends PopupContent {
    
    private OkCancelPane buttons;

    /**
     * Null means Cancel or no answer yet; an empty array means Ok with no box checked, so the two
     * cases stay distinguishable.
     */
    private ChartType[] selectedTypes;
    
    private CVSCheckBox regularBox;
    private CVSCheckBox spreadBox;
    private CVSCheckBox pointsBox;

    public SaveDefaultsDialog()
    {
        setTitle(Messages.getMessage("General", "Acknowledge"));

        buttons = new OkCancelPane(BoxLayout.X_AXIS);
        // Events from the pane go to this popup's action listener; onCommand compares them with
        // "Ok" and "Cancel".
        buttons.addListener(this.getActionListener());

        regularBox = new CVSCheckBox("", Messages.getMessage("Charts", "id_for_charts"));
        spreadBox = new CVSCheckBox("", Messages.getMessage("Charts", "id_for_spreads"));
        pointsBox = new CVSCheckBox("", Messages.getMessage("Charts", "id_for_pf"));

        buildLayout();

        // Checked after the layout is built, so every chart type starts selected.
        regularBox.setSelected(true);
        spreadBox.setSelected(true);
        pointsBox.setSelected(true);
    }
    
    @Override
    public void destroy()
    {
        if (this.canClose())
            return;
        
        // The three boxes are disposed and the listener is removed from the button pane before
        // that pane and then the superclass are destroyed.
        regularBox.dispose();
        spreadBox.dispose();
        pointsBox.dispose();
        
        buttons.removeListener(this.getActionListener());
        buttons.destroy();

        super.destroy();
    }

    public ChartType[] getSelectedTypes()
    {
        return selectedTypes;
    }
    
    @Override
    protected void beforeShow()
    {
        // Clears any earlier choice, so selectedTypes stays null until the user presses Ok.
        selectedTypes = null;
    }
    
    /**
     * Lays out the large confirmation icon, a 10-pixel strut, and a two-row grid holding the
     * message and the centred row of boxes. The button pane is placed underneath, with 5-pixel
     * gaps and border.
     */
    private void buildLayout()
    {
        JLabel iconLabel = new JLabel("");
        iconLabel.setIcon(IconLoader.loadIcon("Confirmation large"));

        ComponentPanel typesPanel = new ComponentPanel();
        typesPanel.setLayout(new BoxLayout(typesPanel, BoxLayout.X_AXIS));
        typesPanel.add(Box.createHorizontalGlue());
        typesPanel.add(regularBox);
        typesPanel.add(spreadBox);
        typesPanel.add(pointsBox);
        typesPanel.add(Box.createHorizontalGlue());

        ComponentPanel panel = new ComponentPanel();
        panel.setLayout(new GridLayout(2, 1));
        panel.add(new AutoSizeLabel(Messages.getMessage("General", "id_save_settings_as_default")));
        panel.add(typesPanel);

        ComponentPanel centerPanel = new ComponentPanel();
        centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.X_AXIS));
        centerPanel.add(iconLabel);
        centerPanel.add(Box.createHorizontalStrut(10));
        centerPanel.add(panel);

        this.setLayout(new BorderLayout(5, 5));
        this.add(centerPanel, BorderLayout.CENTER);
        this.add(buttons, BorderLayout.SOUTH);
        this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }

    @Override
    protected void onCommand(String cmd)
    {
        if (cmd.equals("Ok")) {
            // Capacity 3 covers all boxes. With only regular and point and figure checked, the
            // array is [REGULAR, POINTS_AND_FIGURE]; order follows these tests, not the order of
            // clicks.
            ObjectList<ChartType> types = new ObjectList<>(3);
            if (regularBox.isSelected())
                types.add(ChartType.REGULAR);
            if (spreadBox.isSelected())
                types.add(ChartType.SPREAD);
            if (pointsBox.isSelected())
                types.add(ChartType.POINTS_AND_FIGURE);

            selectedTypes = new ChartType[types.size()];
            for (int i = 0; i < types.size(); ++i) {
                selectedTypes[i] = types.get(i);
            }
            // The list is released after its items are copied into the array.
            types.release();

            this.requestClose();
        } else if (cmd.equals("Cancel")) {
            selectedTypes = null;
            
            this.requestClose();
        }

        // Called for every command, after the result for Ok or Cancel has been stored.
        super.onCommand(cmd);
    }
}
