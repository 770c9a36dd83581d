/*
 * Collects selected contract cells, holding a lone cell in a field and moving to a list of
 * capacity 3 when a different second cell arrives.
 */
package mimevo.loader;

import CVS.collections.ObjectList;

public class CellSelection {

	private ContractCell single;

	private ObjectList multiple;

	public void addCell(ContractCell cell) {
		if (multiple != null) {
			multiple.add(cell);
		} else if (single == null || single == cell) {
			single = cell;
		} else {
			multiple = new ObjectList(3);
			multiple.add(single);
			multiple.add(cell);
			single = null;
		}
	}

	public ContractCell getCell(int index) {
		// A lone cell is returned whatever index is passed.
		if (single != null) {
			return single;
		}

		if (multiple != null) {
			return (ContractCell) multiple.get(index);
		}

		return null;
	}

	public int size() {
		if (multiple == null && single == null) {
			return 0;
		} else if (single != null) {
			return 1;
		}

		return multiple.size();
	}
}
