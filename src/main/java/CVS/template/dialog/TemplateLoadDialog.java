/*
 * Popup listing the templates from a TemplateStore so the user can pick one to apply. The
 * constructor fills a DefaultListModel with TemplateHolder wrappers and wires in a shared cell
 * renderer, a mouse handler and a list-data listener. Selection changes and model removals toggle
 * the OK button. Mouse movement updates the renderer's row indices, and attachPopup removes a
 * template from the store and saves. On "Ok" the selected template is kept for the caller to read
 * through getSelectedTemplate() once isConfirmed() is true.
 */
package CVS.template.dialog;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.listener.MouseListenerAdapter;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.panes.TransparentOkCancelPane;
import CVS.i18n.Messages;
import CVS.util.SwingUtils;
import CVS.util.SwingUtils2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;

/**
 * Dialog for loading saved templates.
 */
public class TemplateLoadDialog extends PopupContent implements StringActionListener {
    /**
     * Package-private, like templateList and cellRenderer, so the listener and mouse handler in
     * this package can reach them.
     */
    final TransparentOkCancelPane buttonPanel;
    private final TemplateStore templateStore = new TemplateStore();
    final JList templateList;
    final TemplateCellRenderer cellRenderer;
    private final MouseListenerAdapter mouseHandler;
    private final ListDataListener listDataListener;
    private boolean confirmed;
    private Template selectedTemplate;

    public TemplateLoadDialog() {
        setTitle(Messages.getMessage("General", "id_load_template"));
        confirmed = false;
        selectedTemplate = null;
        // The renderer, mouse handler and data listener must exist before createList, which
        // registers all three on the new list.
        cellRenderer = new TemplateCellRenderer();
        mouseHandler = new TemplateListMouseHandler(this);
        listDataListener = new TemplateListListener(this);

        buttonPanel = new TransparentOkCancelPane();
        buttonPanel.setActionListener(this);
        buttonPanel.setButtonLabel("Ok", Messages.getMessage("General", "id_apply"));
        templateList = createList();
        final DefaultListModel model = new DefaultListModel();
        for (Template template : templateStore.getTemplateList()) {
            model.addElement(new TemplateHolder(template));
        }
        templateList.setModel(model);
        // createList added the listener to the list's initial model, and setModel replaced that
        // model, so the listener is attached here to the model that dispose later detaches it
        // from.
        model.addListDataListener(listDataListener);

        buildLayout();
        final int baseFontSize = getFont().getSize();
        final int dialogWidth = (int) SwingUtils2.linearScale(340, 600, baseFontSize);
        final int dialogHeight = (int) SwingUtils2.linearScale(250, 450, baseFontSize);
        setPreferredSize(new Dimension(dialogWidth, dialogHeight));
        final int buttonWidth = (int) SwingUtils2.linearScale(120, 300, baseFontSize);
        final int buttonHeight = (int) SwingUtils2.linearScale(28, 60, baseFontSize);
        buttonPanel.setButtonSize(new Dimension(buttonWidth, buttonHeight));
        setBorder(BorderFactory.createEmptyBorder(12, 8, 12, 8));

        // An empty store leaves OK disabled; otherwise the first row is selected on a later
        // event-queue turn, and onSelectionChanged then enables OK.
        if (model.isEmpty()) {
            buttonPanel.setButtonEnabled("Ok", false);
        }
        else {
            SwingUtils.invokeLater(() -> templateList.setSelectedIndex(0));
        }
    }

    @Override
    public void dispose() {
        // Cleanup runs only when canClose() reports false.
        if (canClose()) {
            return;
        }
        buttonPanel.dispose();
        templateList.getModel().removeListDataListener(listDataListener);
        templateStore.release();
        // isConfirmed() returns false after disposal because the flag is reset here.
        confirmed = false;
        mouseHandler.release();
        super.dispose();
    }

    private void buildLayout() {
        setBackground(Color.WHITE);
        setLayout(new BorderLayout());
        add(createListPanel(), BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    private JList createList() {
        final JList list = new JList();
        list.addListSelectionListener(this::onSelectionChanged);
        list.addMouseMotionListener(mouseHandler);
        list.addMouseListener(mouseHandler);
        list.setCellRenderer(cellRenderer);
        list.getModel().addListDataListener(listDataListener);
        return list;
    }

    private void onSelectionChanged(ListSelectionEvent e) {
        // Intermediate events during a drag are skipped, so only the final selection updates OK.
        if (e.getValueIsAdjusting()) {
            return;
        }
        final TemplateHolder holder = (TemplateHolder) templateList.getSelectedValue();
        buttonPanel.setButtonEnabled("Ok", holder != null);
    }

    void attachPopup(Template item) {
        // Removes the template from the store, persists the store's settings, then releases the
        // template object.
        templateStore.removeTemplate(item);
        templateStore.saveSettings();
        item.release();
    }

    private JPanel createListPanel() {
        final JPanel listPanel = new TransparentPanel();
        listPanel.setLayout(new GridBagLayout());

        final GridBagConstraints gbc = new GridBagConstraints();
        final String templateLabel = Messages.getMessage("General", "id_select_configuration") + ":";
        final JLabel conLabel = new JLabel(templateLabel);
        final JScrollPane scrollPane = new JScrollPane(templateList);
        final Font defFont = getFont();
        // The heading is three points above the base font, capped at 36, for example 15 for a
        // 12-point base.
        conLabel.setFont(FontFactory.deriveFontBySize(defFont, Math.min(36, defFont.getSize() + 3)));
        templateList.setFont(defFont);

        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 1;
        listPanel.add(conLabel, gbc);
        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weighty = 1;
        gbc.insets = new Insets(4, 2, 7, 4);
        listPanel.add(scrollPane, gbc);

        return listPanel;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public Template getSelectedTemplate() {
        return selectedTemplate;
    }

    @Override
    public void actionPerformed(String command) {
        switch (command) {
            case "Ok":
                this.confirmed = true;
                // Unwraps the selected TemplateHolder to the Template that getSelectedTemplate()
                // later returns.
                this.selectedTemplate = ((TemplateHolder) templateList.getSelectedValue()).getTemplate();
                hidePopup();
                break;
            case "Cancel":
                hidePopup();
                break;
        }
    }

    void onMouseMoved(MouseEvent e) {
        // locationToIndex returns the nearest row, even for points below the last row, and returns
        // -1 only for an empty model; that row becomes the renderer's cursor row.
        final int cursorIndex = templateList.locationToIndex(e.getPoint());
        cellRenderer.setFocusIndex(cursorIndex);
        // The hover index is set only while the pointer is over the delete icon and is reset to -1
        // otherwise, so the red icon follows the icon area.
        if (isOverDeleteIcon(e)) {
            cellRenderer.setHoverIndex(cursorIndex);
        }
        else {
            cellRenderer.setHoverIndex(-1);
        }
        templateList.repaint();
    }

    final boolean isOverDeleteIcon(MouseEvent e) {
        final int cursorIndex = templateList.locationToIndex(e.getPoint());
        if (cursorIndex == -1) {
            return false;
        }
        // Cell bounds are in list coordinates, the same space as the event point that
        // containsDeleteIcon tests.
        final Rectangle cellBounds = templateList.getCellBounds(cursorIndex, cursorIndex);
        return cellRenderer.containsDeleteIcon(e, cellBounds);
    }

    @Override
    public Font getFont() {
        final Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        if (font != null) {
            return font;
        }
        return super.getFont();
    }

}
