/*
 * Orders NamedValue entries by their height field, ascending. TableSettings.loadFromXml sorts the
 * loaded column list with it, so the lowest stored position comes first.
 */
package CVS.ComponentsV2.model;

import CVS.util.ObjectComparator;

/**
 * 比较器：按 NamedValue.height（此处作为“列顺位/height=位置”）进行升序比较。
 *
 * 设计：
 * - 构造函数接受 TableSettings 表示“上下文”，但此处实现未读取它。
 * - 典型用途：排序列集合以确保恢复后列顺序稳定（排序由外部 Sorter 调用）。
 */
class ColumnPositionComparator implements ObjectComparator
{
	//------------------------------------------------------------------------------
	ColumnPositionComparator(TableSettings settings)
	//------------------------------------------------------------------------------
	{
	}

	//-----------------------------------------------------------------------------------------------------------------------
	public int compareColumns(NamedValue item1, NamedValue item2)
	//-----------------------------------------------------------------------------------------------------------------------
	{
		// Heights 3 and 1 give a positive result, so the entry with height 1 sorts first; equal
		// heights give 0.
		return (Integer.compare(item1.height, item2.height) * 1);
	}

	@Override
	public int compare(Object o1, Object o2)
	{
		// Both arguments must be NamedValue, or the cast throws ClassCastException.
		return compareColumns((NamedValue) o1, (NamedValue) o2);
	}
}
