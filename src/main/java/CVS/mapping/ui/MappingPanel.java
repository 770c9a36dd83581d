/*
 * Builds the sound-mapping panel: a two-column table of events and their audio files, with Edit,
 * Remove and Play buttons and a note below. One MappingActionListener serves the three buttons and
 * the table's popup menu. MappingMouseHandler handles clicks on the table, and MappingEditListener
 * re-sorts the mappings when a header slot is used. The constructor must create the components
 * before laying them out, and dispose detaches each listener before disposing the widgets.
 */
package CVS.mapping.ui;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;
import CVS.mapping.SoundsManager;
import CVS.util.MathUtil;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * Panel for mapping sound files to events.
 */
@SuppressWarnings("serial")
public class MappingPanel extends ComponentPanel {

	/**
	 * These constants are shared with MappingMouseHandler, whose popup items use the same labels
	 * as action commands. MappingAction.fromLabel maps such a command back to its action.
	 */
	protected static final MappingAction editAction = MappingAction.EDIT;
	protected static final MappingAction removeAction = MappingAction.REMOVE;
	protected static final MappingAction playAction = MappingAction.PLAY;

	private SoundsManager manager;
	private MappingTableModel model;
	private MappingTable table;
	private ComponentButton editButton;
	private ComponentButton removeButton;
	private ComponentButton playButton;
	private AutoSizeLabel noteLabel;
	private MappingMouseHandler mouseHandler;
	private MappingActionListener actionHandler;
	private MappingEditListener editListener;

	/**
	 * Creates a new Mapping Panel.
	 */
	public MappingPanel() {
		createComponents();
		layoutComponents();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void dispose() {
		// When canClose() returns true, the panel keeps all its components and listeners.
		if (canClose()) {
			return;
		}

		super.dispose();

		// Each listener is removed before its component is disposed, and the handlers are released
		// last, once nothing can call them any more.
		editButton.removeActionListener(actionHandler);
		editButton.dispose();
		removeButton.removeActionListener(actionHandler);
		removeButton.dispose();
		playButton.removeActionListener(actionHandler);
		playButton.dispose();

		table.removeMouseListener(mouseHandler);
		table.removeListener(editListener);
		table.dispose();

		actionHandler.release();
		mouseHandler.release();
		editListener = null;
		model = null;
		manager = null;
	}

	private void createComponents() {
		manager = SoundsManager.getInstance();
		model = new MappingTableModel(manager);
		table = new MappingTable(model);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		// Single selection matters because the action listener acts on the one selected row and
		// shows a warning when none is selected.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getTableHeader().setReorderingAllowed(false);
		// Column indexes 0 and 1 exist because MappingTableModel reports exactly two columns,
		// event and audio file.
		table.getColumnModel().getColumn(0).setPreferredWidth(100);
		table.getColumnModel().getColumn(1).setPreferredWidth(299);

		actionHandler = new MappingActionListener(manager, table);
		// Both handlers share the same manager and table, so a double click, a menu item and a
		// button all reach manager.handleAction with the same table.
		mouseHandler = new MappingMouseHandler(this, table, manager, actionHandler);
		table.addMouseListener(mouseHandler);

		editListener = new MappingEditListener(this);
		table.addListener(editListener);

		String action = editAction.getLabel();
		editButton = new ComponentButton(action);
		editButton.setActionCommand(action);
		editButton.setText(Messages.getMessage("General", "Edit mapping"));
		editButton.addActionListener(actionHandler);

		action = removeAction.getLabel();
		removeButton = new ComponentButton(action);
		removeButton.setActionCommand(action);
		removeButton.setText(Messages.getMessage("General", "Remove mapping"));
		removeButton.addActionListener(actionHandler);

		action = playAction.getLabel();
		playButton = new ComponentButton(action);
		playButton.setActionCommand(action);
		playButton.setText(Messages.getMessage("General", "Play sound"));
		playButton.addActionListener(actionHandler);

		noteLabel = new AutoSizeLabel(Messages.getMessage("General", "Audio Manager Note"));
	}

	private void layoutComponents() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(BorderFactory.createEtchedBorder());

		ComponentPanel tmpPanel = new ComponentPanel();
		tmpPanel.setLayout(new BoxLayout(tmpPanel, BoxLayout.Y_AXIS));
		// The table sits in a panel with vertical glue rather than directly in the scroll pane.
		// Because of this, Swing does not install its header automatically, so it is set as the
		// column header view below.
		tmpPanel.add(table);
		tmpPanel.add(Box.createVerticalGlue());

		JScrollPane tablePane = new JScrollPane(tmpPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		tablePane.setColumnHeaderView(table.getTableHeader());

		ComponentPanel notePanel = new ComponentPanel();
		notePanel.setLayout(new BorderLayout(5, 5));
		notePanel.add(noteLabel, BorderLayout.CENTER);

		ComponentPanel buttonPanel = new ComponentPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.add(editButton);
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(removeButton);
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(playButton);

		ComponentPanel contentPanel = new ComponentPanel();
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
		contentPanel.add(tablePane);
		contentPanel.add(Box.createVerticalStrut(5));
		contentPanel.add(notePanel);
		contentPanel.add(Box.createVerticalGlue());

		add(Box.createVerticalStrut(5));
		add(contentPanel);
		add(Box.createVerticalStrut(5));
		add(new JSeparator());
		add(Box.createVerticalStrut(5));
		add(buttonPanel);
		add(Box.createVerticalStrut(5));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setFont(Font font) {
		super.setFont(font);

		// Fields are checked for null because setFont may run before createComponents has assigned
		// them, for example from a superclass constructor.
		if (font == null) {
			return;
		}

		if (table != null) {
			table.setFont(font);
		}

		if (editButton != null) {
			editButton.setFont(font);
		}
		if (removeButton != null) {
			removeButton.setFont(font);
		}
		if (playButton != null) {
			playButton.setFont(font);
		}

		if (noteLabel != null) {
			// The note is shown in the bold variant of the new font.
			Font f1 = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD);
			noteLabel.setFont(f1);
		}

		updateButtonSizes(font);

		this.revalidate();
	}

	// gives all three buttons the same size, based on the widest text
	private void updateButtonSizes(Font font) {
		if (font == null) {
			return;
		}

		FontMetrics fm = FallbackFont.getMetrics(font);
		if (editButton != null && removeButton != null && playButton != null) {

			// Example: text widths of 60, 80 and 55 give 80 + 40 = 120 pixels for every button.
			int buttonWidth = MathUtil.maxOf(new int[] { 
					fm.stringWidth(editButton.getText()), 
					fm.stringWidth(removeButton.getText()),
					fm.stringWidth(playButton.getText()) }) + 40;

			// A font height of 14 gives max(29, 20) = 29, and the height never drops below 20
			// pixels even for very small fonts.
			int buttonHeight = Math.max(fm.getHeight() + 15, 20);

			editButton.setFixedSize(buttonWidth, buttonHeight);
			removeButton.setFixedSize(buttonWidth, buttonHeight);
			playButton.setFixedSize(buttonWidth, buttonHeight);
		}
	}

}
