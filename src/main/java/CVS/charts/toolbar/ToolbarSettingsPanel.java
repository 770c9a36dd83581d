/*
 * A popup that edits a private copy of the toolbar settings: button size, orientation and
 * transparency. Two pairs of check boxes, each pair held in a ButtonGroup, work as exclusive
 * choices, and every click writes into the copy at once. The slider updates the copy through the
 * string callback. Ok and Cancel set the confirmed flag and close the popup. The caller then reads
 * isConfirmed and getModel to decide whether to use the copy, and the settings object passed in is
 * never changed.
 */
package CVS.charts.toolbar;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.TransparencySlider;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.charts.toolbar.model.ToolbarButtonSize;
import CVS.ComponentsV2.Orientation;
import CVS.i18n.Messages;
import CVS.util.SwingUtils2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

class ToolbarSettingsPanel extends PopupContent implements StringActionListener, ActionListener {
    private final OkCancelPane buttonBar;
    private final ToolbarSettings model;
    private final TransparencySlider transparencySlider;
    private final JCheckBox smallButtonBox;
    private final JCheckBox largeButtonBox;
    private final JCheckBox horizontalBox;
    private final JCheckBox verticalBox;

    private boolean confirmed;

    public ToolbarSettingsPanel(ToolbarSettings model) {
        // All edits go to this copy, so cancelling leaves the caller's settings exactly as they
        // were.
        this.model = model.copy();
        setTitle(Messages.getMessage("Properties", "id_chart_tools_toolbar_settings"));
        setBackground(Color.WHITE);

        smallButtonBox = new JCheckBox(Messages.getMessage("Properties", "id_small_button"));
        largeButtonBox = new JCheckBox(Messages.getMessage("Properties", "id_large_button"));
        smallButtonBox.setActionCommand("id_small_button");
        largeButtonBox.setActionCommand("id_large_button");
        // The ButtonGroup makes the two boxes mutually exclusive: selecting one clears the other.
        ButtonGroup bg = new ButtonGroup();
        bg.add(smallButtonBox);
        bg.add(largeButtonBox);

        horizontalBox = new JCheckBox(Messages.getMessage("Properties", "id_horizontal_scroll"));
        verticalBox = new JCheckBox(Messages.getMessage("Properties", "id_vertical_scroll"));
        horizontalBox.setActionCommand("id_horizontal_scroll");
        verticalBox.setActionCommand("id_vertical_scroll");
        ButtonGroup bg1 = new ButtonGroup();
        bg1.add(horizontalBox);
        bg1.add(verticalBox);

        // The slider starts from the passed-in settings, which hold the same value as the copy at
        // this point. Its changes arrive in actionPerformed(String) under the "Transparency"
        // command.
        transparencySlider = new TransparencySlider("Transparency", model.getTransparency());

        buttonBar = new OkCancelPane(SwingConstants.CENTER, 5);

        buildLayout();
        buttonBar.addListener(getActionListener());

        smallButtonBox.addActionListener(this);
        largeButtonBox.addActionListener(this);
        horizontalBox.addActionListener(this);
        verticalBox.addActionListener(this);
        transparencySlider.addActionListener(this);

        // This runs after the listeners are attached. That is harmless, because setSelected fires
        // no ActionEvent, so the copy is not rewritten here.
        syncSelection();

        Font f = getFont();
        smallButtonBox.setFont(f);
        largeButtonBox.setFont(f);
        horizontalBox.setFont(f);
        verticalBox.setFont(f);
        buttonBar.setFont(f);

        // Button width and height are derived from the font size through linearScale, using the
        // endpoints 120 to 300 for width and 25 to 55 for height.
        int bw = (int) SwingUtils2.linearScale(120.0, 300.0, getFont().getSize());
        int bh = (int) SwingUtils2.linearScale(25.0, 55.0, getFont().getSize());
        // These button names are the same strings that onCommand compares against.
        buttonBar.addButton("Ok", bw, bh);
        buttonBar.addButton("Cancel", bw, bh);

        transparencySlider.setWidth(120);
        smallButtonBox.setOpaque(false);
        largeButtonBox.setOpaque(false);
        horizontalBox.setOpaque(false);
        verticalBox.setOpaque(false);
        transparencySlider.setOpaque(false);
    }

    @Override
    public void dispose() {
        if (canClose()) return;

        if (buttonBar != null) {
            buttonBar.removeListener(getActionListener());
            buttonBar.dispose();
        }
        smallButtonBox.removeActionListener(this);
        largeButtonBox.removeActionListener(this);
        horizontalBox.removeActionListener(this);
        verticalBox.removeActionListener(this);
        transparencySlider.removeActionListener(this);
        transparencySlider.dispose();
        super.dispose();
    }

    /**
     * Selects the box that matches the copy's current value. A button size or orientation that
     * matches neither branch leaves both boxes of that pair unselected.
     */
    private void syncSelection() {
        ToolbarButtonSize buttonSize = model.getButtonSize();
        if (buttonSize == ToolbarButtonSize.SMALL) {
            smallButtonBox.setSelected(true);
        } else if (buttonSize == ToolbarButtonSize.BIG) {
            largeButtonBox.setSelected(true);
        }

        Orientation orientation = model.getOrientation();
        if (orientation == Orientation.VERTICAL) {
            verticalBox.setSelected(true);
        } else if (orientation == Orientation.HORIZONTAL) {
            horizontalBox.setSelected(true);
        }
    }

    public void buildLayout() {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(5, 5, 10, 5));

        JPanel panel = createSettingsPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));

        add(panel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
    }

    /**
     * p1 and p2 are added first using the default relative grid placement. After that, the label
     * is pinned to column 0 and the slider to column 1, with insets that leave a 5-pixel margin on
     * the outer side of each.
     */
    private JPanel createSettingsPanel() {
        JPanel panel = new TransparentPanel();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        JPanel p1 = new TransparentPanel();
        p1.setLayout(new BoxLayout(p1, BoxLayout.X_AXIS));
        p1.add(smallButtonBox);
        p1.add(largeButtonBox);
        TitledBorder tb = new TitledBorder(Messages.getMessage("Properties", "id_button_size"));
        tb.setTitleFont(getFont());
        p1.setBorder(tb);

        JPanel p2 = new TransparentPanel();
        p2.setLayout(new BoxLayout(p2, BoxLayout.X_AXIS));
        p2.add(horizontalBox);
        p2.add(verticalBox);
        tb = new TitledBorder(Messages.getMessage("Properties", "id_orientation"));
        tb.setTitleFont(getFont());
        p2.setBorder(tb);

        // The label reuses the "Transparency" message key and adds a colon after it.
        JLabel l1 = new JLabel(Messages.getMessage("Properties", "Transparency") + ":");
        l1.setFont(getFont());

        panel.add(p1, gbc);
        panel.add(p2, gbc);

        gbc.gridx = 0;
        gbc.insets = new Insets(0, 5, 0, 0);
        panel.add(l1, gbc);

        gbc.gridx = 1;
        gbc.insets = new Insets(0, 0, 0, 5);
        panel.add(transparencySlider, gbc);
        return panel;
    }

    /**
     * Ok and Cancel differ only in the confirmed flag. Both close the popup, and any other command
     * is passed to the superclass.
     */
    @Override
    protected void onCommand(String action) {
        if (action.equals("Ok")) {
            this.confirmed = true;
            handleClose();
        } else if (action.equals("Cancel")) {
            this.confirmed = false;
            handleClose();
        } else {
            super.onCommand(action);
        }
    }

    public ToolbarSettings getModel() {
        return model;
    }

    /**
     * Every control in the panel uses this font. When the factory returns null, the normal Swing
     * font is used instead.
     */
    @Override
    public Font getFont() {
        Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        if (f == null) {
            return super.getFont();
        }
        return f;
    }

    /**
     * Each selection changes the copy right away. getModel returns that copy no matter which
     * button closed the panel, so only isConfirmed tells whether the user accepted the changes.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        switch (e.getActionCommand()) {
            case "id_small_button":
                model.setButtonSize(ToolbarButtonSize.SMALL);
                break;
            case "id_large_button":
                model.setButtonSize(ToolbarButtonSize.BIG);
                break;
            case "id_horizontal_scroll":
                model.setOrientation(Orientation.HORIZONTAL);
                break;
            case "id_vertical_scroll":
                model.setOrientation(Orientation.VERTICAL);
                break;
        }
    }

    /**
     * Only "Transparency" is handled here; it copies the slider's current value into the copy.
     * Every other string is ignored.
     */
    @Override
    public void actionPerformed(String action) {
        switch (action) {
            case "Transparency": {
                int value = transparencySlider.getTransparency();
                model.setTransparency(value);
                break;
            }
        }
    }

    /**
     * Stays false until Ok is pressed. Cancel sets it back to false.
     */
    public boolean isConfirmed() {
        return confirmed;
    }
}
