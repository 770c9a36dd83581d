package CVS.ComponentsV2.model;

import CVS.ComponentsV2.ComponentPanel;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

/**
 * Lets the user choose which columns of a ManagedColumnModel are shown, and in which order: one
 * check box per column, visible columns first in view order, then the hidden ones. The choice is
 * read back with getModel().getState().toSettings().
 */
public class ColumnsEditor extends ComponentPanel
{
	private final Model model;
	private final JList list;

	public ColumnsEditor(ManagedColumnModel columns, TableSettings settings, int width, int height)
	{
		this.model = new Model(columns, settings);
		this.list = new JList(model);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setCellRenderer(new EntryRenderer());
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e)
			{
				int index = list.locationToIndex(e.getPoint());
				if (index >= 0 && list.getCellBounds(index, index).contains(e.getPoint())) {
					model.toggle(index);
				}
			}
		});

		JButton up = new JButton(Messages.getMessage("General", "Move Up"));
		up.addActionListener(e -> moveSelected(-1));
		JButton down = new JButton(Messages.getMessage("General", "Move Down"));
		down.addActionListener(e -> moveSelected(1));
		JPanel buttons = new JPanel(new GridLayout(1, 2, 4, 0));
		buttons.setOpaque(false);
		buttons.add(up);
		buttons.add(down);

		JScrollPane scroll = new JScrollPane(list);
		scroll.setPreferredSize(new Dimension(width, height));
		setOpaque(false);
		setLayout(new BorderLayout(0, 4));
		add(scroll, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
	}

	private void moveSelected(int step)
	{
		int index = list.getSelectedIndex();
		if (model.move(index, step)) {
			list.setSelectedIndex(index + step);
		}
	}

	public Model getModel()
	{
		return model;
	}

	@Override
	public void dispose()
	{
		if (canClose()) return;
		model.entries.clear();
		super.dispose();
	}

	/**
	 * One column: its identifier, header text, width and whether it is shown.
	 */
	static final class Entry
	{
		final String name;
		final String title;
		final int width;
		boolean visible;

		Entry(String name, String title, int width, boolean visible)
		{
			this.name = name;
			this.title = title;
			this.width = width;
			this.visible = visible;
		}
	}

	/**
	 * The list of columns being edited.
	 */
	public static final class Model extends AbstractListModel
	{
		private final ObjectList entries = new ObjectList();
		private final TableSettings settings;

		Model(ManagedColumnModel columns, TableSettings settings)
		{
			this.settings = settings;
			Vector shown = columns.getColumnSettings();
			for (int i = 0; i < shown.size(); i++) {
				NamedValue info = (NamedValue) shown.get(i);
				entries.add(new Entry(info.getName(), columns.getHeaderByIdentifier(info.getName()), info.getWidth(), true));
			}
			Vector hidden = columns.getHiddenColumns();
			for (int i = 0; i < hidden.size(); i++) {
				NamedValue info = (NamedValue) hidden.get(i);
				TableColumn column = columns.findColumn(info.getName());
				int width = column != null ? column.getPreferredWidth() : info.getWidth();
				entries.add(new Entry(info.getName(), columns.getHeaderByIdentifier(info.getName()), width, false));
			}
		}

		@Override
		public int getSize()
		{
			return entries.size();
		}

		@Override
		public Object getElementAt(int index)
		{
			return entries.get(index);
		}

		void toggle(int index)
		{
			Entry entry = (Entry) entries.get(index);
			entry.visible = !entry.visible;
			fireContentsChanged(this, index, index);
		}

		boolean move(int index, int step)
		{
			int target = index + step;
			if (index < 0 || target < 0 || target >= entries.size()) return false;
			Object entry = entries.get(index);
			entries.set(entries.get(target), index);
			entries.set(entry, target);
			fireContentsChanged(this, Math.min(index, target), Math.max(index, target));
			return true;
		}

		/**
		 * A snapshot of the columns as they are edited now.
		 */
		public State getState()
		{
			Vector infos = new Vector();
			int pos = 0;
			for (int i = 0; i < entries.size(); i++) {
				Entry entry = (Entry) entries.get(i);
				if (!entry.visible) continue;
				NamedValue info = new NamedValue(entry.name, entry.width, pos++);
				info.setTooltip(entry.title);
				infos.add(info);
			}
			return new State(settings, infos);
		}
	}

	/**
	 * The visible columns, in order, with the rest of the table settings they were edited from.
	 */
	public static final class State
	{
		private final TableSettings base;
		private final Vector columns;

		State(TableSettings base, Vector columns)
		{
			this.base = base;
			this.columns = columns;
		}

		public TableSettings toSettings()
		{
			TableSettings result = base != null ? (TableSettings) base.clone() : new TableSettings();
			result.setColumnInfos(columns);
			return result;
		}
	}

	private static final class EntryRenderer extends JCheckBox implements ListCellRenderer
	{
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			Entry entry = (Entry) value;
			setText(entry.title != null ? entry.title : entry.name);
			setSelected(entry.visible);
			setFont(list.getFont());
			setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
			setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
			return this;
		}
	}
}
