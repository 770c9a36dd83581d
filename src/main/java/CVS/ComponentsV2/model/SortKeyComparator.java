/*
 * Orders ColumnInfo sort keys by position, ascending. TableSettings.loadFromXml sorts the loaded
 * keys with it, so the primary key comes first.
 */
package CVS.ComponentsV2.model;

import CVS.util.ObjectComparator;

/**
 * 比较器：按 ColumnInfo.position（排序层级）进行升序比较。
 *
 * 设计：
 * - 构造函数接受 TableSettings 仅作为上下文提示；当前未使用。
 * - 用于排序排序键集合，以确保主次排序顺序一致。
 */
class SortKeyComparator implements ObjectComparator
{
	//------------------------------------------------------------------------------
	SortKeyComparator(TableSettings settings)
	//------------------------------------------------------------------------------
	{
	}

	//------------------------------------------------------------------------------
	public int compareSortKeys(ColumnInfo item1, ColumnInfo item2)
	//------------------------------------------------------------------------------
	{
		// Levels 2, 0, 1 sort to 0, 1, 2; equal levels compare as 0.
		return (Integer.compare(item1.position, item2.position) * 1);
	}

	@Override
	public int compare(Object o1, Object o2)
	{
		// Arguments that are not ColumnInfo make the cast throw ClassCastException.
		return compareSortKeys((ColumnInfo) o1, (ColumnInfo) o2);
	}
}
