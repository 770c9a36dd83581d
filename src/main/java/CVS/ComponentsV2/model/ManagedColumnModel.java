/*
 * Keeps the visible columns in the base model and also a store of every column made by
 * addNamedColumn, hidden ones included. Lookups by identifier or header text search the store, so
 * hidden columns can be listed and restored. Layout is saved to TableSettings as NamedValue
 * entries of name, width and position, and it is restored by rebuilding the visible list. Every
 * add, move or remove renumbers model indices to view positions before listeners are told.
 */
package CVS.ComponentsV2.model;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.SwingUtils;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.event.TableColumnModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * 支持动态增删列、持久化/恢复列名的列模型：
 * - addNamedColumn/removeNamedColumn 用标识（名称）查找与移除列
 * - 通过 TableSettings 保存/恢复列名、宽度、顺序与可见性
 * - 自动维护 modelIndex 与位置一致
 */
public class ManagedColumnModel extends DefaultTableColumnModel
{
	private boolean initialized;
	/**
	 * 管理/跟踪所有已创建的列对象（所有列），用于从模型中添加/移除时可按标识名快速定位。
	 */
	private ObjectList store = new ObjectList();

	public void initialize()
	{
		// Only the first call releases the store; later calls return at once.
		if (initialized) return;
		initialized = true;
		store.release();
	}

	public boolean isInitialized()
	{
		return (initialized);
	}

	/**
	 * Names are not checked for duplicates; findColumn and the other lookups return the first
	 * stored match.
	 */
	public void addNamedColumn(String name, String title)
	{
		TableColumn column = new TableColumn();
		column.setIdentifier(name);
		column.setHeaderValue(title);
		store.add(column);
		addColumn(column);
	}

	public void removeNamedColumn(String name)
	{
		TableColumn column = findColumn(name);
		if (column == null) return;
		// The column also leaves the store, so getHiddenColumns no longer lists it and
		// restoreColumns cannot bring it back.
		store.removeIdentity(column);
		removeColumn(column);
	}

	public ObjectList getStore()
	{
		return (store);
	}

	/**
	 * One entry is made per visible column, in view order, with positions from 0. Visible A at 80
	 * px and B at 120 px give (A, 80, 0) and (B, 120, 1), each with its header text as tooltip.
	 */
	public Vector getColumnSettings()
	{
		Vector columnInfoList = new Vector();
		Enumeration columns = getColumns();
		if (columns != null) {
			columnInfoList.removeAllElements();

			int pos = 0;
			while (columns.hasMoreElements()) {
				TableColumn column = (TableColumn) columns.nextElement();
				String name = column.getIdentifier().toString();
				int width = column.getWidth();
				NamedValue columnInfo = new NamedValue(name, width, pos);
				String toolTip = getHeaderByIdentifier(name);
				columnInfo.setTooltip(toolTip);
				columnInfoList.add(columnInfo);
				pos++;
			}
		}
		return (columnInfoList);
	}

	/**
	 * Lists store columns absent from the visible list and numbers only those, from 0: with store
	 * A, B, C and only B visible, A gets position 0 and C gets position 1.
	 */
	public Vector getHiddenColumns()
	{
		Vector columnInfoList = getColumnSettings();

		Vector hiddenList = new Vector();
		int pos = 0;
		for (int i = 0; i < store.size(); i++) {
			int found = 1;
			for (int j = 0; j < columnInfoList.size(); j++) {
				TableColumn column = (TableColumn) store.get(i);
				NamedValue columnInfo = (NamedValue) columnInfoList.get(j);
				if (!column.getIdentifier().equals(columnInfo.getName())) continue;
				found = 0;
				break;
			}

			if (found != 1) continue;
			TableColumn column = (TableColumn) store.get(i);
			String name = column.getIdentifier().toString();
			int width = column.getWidth();
			NamedValue columnInfo = new NamedValue(name, width, pos);
			String toolTip = getHeaderByIdentifier(name);
			columnInfo.setTooltip(toolTip);
			hiddenList.add(columnInfo);
			pos++;
		}
		return (hiddenList);
	}

	/**
	 * Linear search using equals on the identifier; a null identifier matches nothing and gives
	 * null.
	 */
	public TableColumn findColumn(String identifier)
	{
		for (int i = 0; i < store.size(); i++) {
			TableColumn column = (TableColumn) store.get(i);
			if (column.getIdentifier().equals(identifier)) return (column);
		}

		return (null);
	}

	public String getHeaderByIdentifier(String name)
	{
		for (int i = 0; i < store.size(); i++) {
			TableColumn column = (TableColumn) store.get(i);
			if (column.getIdentifier().equals(name)) {
				return (column.getHeaderValue().toString());
			}
		}
		return (null);
	}

	public String getIdentifierByHeader(String header)
	{
		for (int i = 0; i < store.size(); i++) {
			TableColumn column = (TableColumn) store.get(i);
			if (column.getHeaderValue().toString().equals(header)) {
				return (column.getIdentifier().toString());
			}
		}
		return (null);
	}

	public String getDisplayName(String columnName)
	{
		return (null);
	}

	/**
	 * 应用已保存的列设置（宽度与顺序）。
	 *
	 * 详细：
	 * - 若当前在 EDT，直接移除现有列并按设置重新添加与设宽。
	 * - 非 EDT，投递到 ApplySettingsTask（Runnable），确保线程安全。
	 */
	public void loadSettings(TableSettings settings)
	{
		if (SwingUtils.isOnEventThread()) {
			restoreColumns(settings.getColumns().getView());
		} else {
			SwingUtils.invokeLater(new ApplySettingsTask(this, settings));
		}
	}

	/**
	 * Empties the visible list, then re-adds stored columns in settings order, with the saved
	 * width as preferred width. Names not found in the store are skipped, and stored columns not
	 * named in the settings stay hidden.
	 */
	private void restoreColumns(ObjectListView columnInfoList)
	{
		while (getColumnCount() > 0) {
			removeColumn(getColumn(0));
		}

		for (int i = 0; i < columnInfoList.size(); i++) {
			NamedValue columnInfo = (NamedValue) columnInfoList.get(i);
			TableColumn column = findColumn(columnInfo.getName());
			if (column == null) continue;
			column.setPreferredWidth(columnInfo.getWidth());
			addColumn(column);
		}
	}

	public void saveSettings(TableSettings settings)
	{
		// Only visible columns are written; hidden columns are not saved.
		settings.setColumnInfos(getColumnSettings());
	}

	private void updateModelIndices()
	{
		// The model index becomes the view position: after the column at position 2 is moved to 0,
		// the three columns are renumbered 0, 1, 2 in their new order.
		for (int i = 0; i < getColumnCount(); i++) {
			TableColumn column = getColumn(i);
			column.setModelIndex(i);
		}
	}

	@Override
	protected void fireColumnAdded(TableColumnModelEvent e)
	{
		// Renumbering before the super call lets listeners see the updated indices.
		updateModelIndices();
		super.fireColumnAdded(e);
	}

	@Override
	protected void fireColumnMoved(TableColumnModelEvent e)
	{
		updateModelIndices();
		super.fireColumnMoved(e);
	}

	@Override
	protected void fireColumnRemoved(TableColumnModelEvent e)
	{
		updateModelIndices();
		super.fireColumnRemoved(e);
	}
}
