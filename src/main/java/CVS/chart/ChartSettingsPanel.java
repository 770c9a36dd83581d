/*
 * A popup that edits a copy of the chart's ResolutionSettings. The constructor copies the
 * settings, seeds each control from the original, and builds rows whose presence depends on what
 * the ChartSettingsHost supports. On "Ok", onCommand writes every control's value into the copy
 * and marks the panel confirmed; "Cancel" leaves the copy as it was. Callers check isConfirmed and
 * read getSettings once the popup closes, and destroy then disposes the controls and releases the
 * copy.
 */
package CVS.chart;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.TransparencySlider;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.ComponentsV2.shapes.TitledBorder3;
import CVS.i18n.Messages;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

class ChartSettingsPanel extends PopupContent {

    private OkCancelPane buttonPanel;
    private ChartSettingsHost host;
    private CVSCheckBox autoHideBox;
    private CVSCheckBox showTooltipBox;
    private CVSCheckBox showResolutionsBox;
    private TransparencySlider transparencySlider;
    private IntegerEditor slotsSlider;
    private LayoutSelector layoutSelector;

    private ResolutionSettings settings;

    private boolean confirmed;

    public ChartSettingsPanel(ResolutionSettings rs, ChartSettingsHost host) {
        // Working on a copy leaves the caller's object untouched when the user cancels; the
        // controls below read their start values from the original.
        settings = new ResolutionSettings(rs);
        this.host = host;

        confirmed = false;

        this.setTitle(Messages.getMessage("Charts", "id_qcc_settings_title"));

        buttonPanel = new OkCancelPane(BoxLayout.X_AXIS);
        // The same getActionListener() result is removed again in destroy.
        buttonPanel.addCommandListener(getActionListener());

        autoHideBox = new CVSCheckBox("", Messages.getMessage("Charts", "id_qcc_autohide"));
        autoHideBox.setSelected(rs.isAutoHide());

        showResolutionsBox = new CVSCheckBox("", Messages.getMessage("Charts",
                "id_qcc_show_resolutions"));
        showResolutionsBox.setSelected(rs.isDisplayResolutions());

        showTooltipBox = new CVSCheckBox("", Messages.getMessage("Charts", "id_qcc_show_tooltip"));
        showTooltipBox.setSelected(rs.isDisplayTooltip());

        // Contract slots range from 0 to 5.
        slotsSlider = new IntegerEditor("", rs.getContractSlots(), 0, 5);
        slotsSlider.setFixedWidth(100);

        transparencySlider = new TransparencySlider("", rs.getTransparency());
        transparencySlider.setFixedWidth(100);

        layoutSelector = new LayoutSelector(this, rs.getContractLayout());

        buildLayout();
    }

    @Override
    public void destroy() {
        // Teardown runs only when canClose() returns false.
        if (canClose())
            return;

        layoutSelector.destroy();
        transparencySlider.destroy();
        slotsSlider.destroy();
        showResolutionsBox.dispose();
        showTooltipBox.dispose();
        autoHideBox.dispose();
        buttonPanel.removeCommandListener(getActionListener());
        buttonPanel.destroy();
        // The copy handed out by getSettings is released here, so read it before calling destroy.
        settings.release();

        host = null;

        super.destroy();
    }

    private void buildLayout() {

        ComponentPanel p0 = new ComponentPanel();
        p0.setLayout(new BoxLayout(p0, BoxLayout.X_AXIS));
        p0.add(autoHideBox);

        // The resolutions box is built in every case but shown only when the host supports
        // resolutions. When it is hidden it keeps its seeded value, so "Ok" writes the original
        // setting back.
        if (host.supportsResolutions()) {
            p0.add(Box.createHorizontalGlue());
            p0.add(showResolutionsBox);
        }
        p0.add(Box.createHorizontalGlue());
        p0.add(showTooltipBox);

        ComponentPanel p1 = new ComponentPanel();
        p1.setLayout(new BoxLayout(p1, BoxLayout.X_AXIS));

        p1.add(Box.createHorizontalStrut(5));
        p1.add(new AutoSizeLabel(Messages.getMessage("Charts", "id_qcc_transparency")));
        p1.add(Box.createHorizontalGlue());
        p1.add(transparencySlider);

        ComponentPanel p2 = new ComponentPanel();
        p2.setLayout(new BoxLayout(p2, BoxLayout.X_AXIS));
        p2.add(new AutoSizeLabel(Messages.getMessage("Charts", "id_qcc_nr_contract_slots")));
        p2.add(Box.createHorizontalGlue());
        p2.add(slotsSlider);

        ComponentPanel p3 = new ComponentPanel();
        p3.setLayout(new BoxLayout(p3, BoxLayout.X_AXIS));
        p3.add(new AutoSizeLabel(Messages.getMessage("Charts", "id_qcc_contract_extended")));
        p3.add(Box.createHorizontalGlue());
        p3.add(layoutSelector);

        ComponentPanel p4 = new ComponentPanel();
        p4.setLayout(new BoxLayout(p4, BoxLayout.Y_AXIS));
        p4.setBorder(new TitledBorder3(Messages.getMessage("Charts", "id_qcc_contracts")));
        p4.add(p2);
        p4.add(Box.createVerticalStrut(5));
        p4.add(p3);

        ComponentPanel main = new ComponentPanel();
        main.setLayout(new BoxLayout(main, BoxLayout.Y_AXIS));

        main.add(p0);
        // The contracts group is likewise always built; when it is hidden, the slot count and
        // layout written on "Ok" are the seeded originals.
        if (host.supportsContracts()) {
            main.add(Box.createVerticalStrut(5));
            main.add(p4);
        }
        main.add(Box.createVerticalStrut(5));
        main.add(p1);

        setLayout(new BorderLayout(5, 5));
        add(main, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public ResolutionSettings getSettings() {
        return settings;
    }

    @Override
    protected void onCommand(String cmd) {
        if (cmd.equals("Ok")) {
            // The flag is set before the values are copied and before the popup closes, so a
            // caller never sees the panel closed without the result being recorded.
            confirmed = true;
            settings.setAutoHide(autoHideBox.isSelected());
            if (showResolutionsBox.isSelected())
                settings.showResolutions();
            else
                settings.hideResolutions();

            if (showTooltipBox.isSelected())
                settings.showTooltip();
            else
                settings.hideTooltip();
            settings.setContractSlots(slotsSlider.getValue());
            settings.setTransparency(transparencySlider.getTransparency());
            // getColumnMode returns null when none of its buttons is selected.
            settings.setContractLayout(layoutSelector.getColumnMode());
            handleClose();
        } else if (cmd.equals("Cancel")) {
            confirmed = false;
            handleClose();
        } else {
            // Any other command is passed to the superclass.
            super.onCommand(cmd);
        }
    }

}
