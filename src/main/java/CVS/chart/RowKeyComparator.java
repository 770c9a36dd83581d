/*
 * Orders spreadsheet rows by a date-time key built from the text of two columns. compareRowKeys
 * joins the date and time texts with a space, parses each as a DateTime, returns 0 for equal keys
 * and otherwise orders by milliseconds; when either column is -1, every comparison returns -1.
 */
package CVS.chart;

import org.apache.poi.ss.usermodel.Row;

import CVS.util.DateTime;
import CVS.util.ObjectComparator;

class RowKeyComparator implements ObjectComparator {
	final int columnA;
	final int columnB;

	RowKeyComparator(int xa, int xb) {
		this.columnA = xa;
		this.columnB = xb;
	}

	public int compareRowKeys(Row r1, Row r2) {
		if ((this.columnA == -1) || (this.columnB == -1))
			return -1;

		String date = r1.getCell(this.columnA).getStringCellValue();
		String time = r1.getCell(this.columnB).getStringCellValue();
		DateTime k1 = new DateTime(date + " " + time);
		date = r2.getCell(this.columnA).getStringCellValue();
		time = r2.getCell(this.columnB).getStringCellValue();
		DateTime k2 = new DateTime(date + " " + time);

		if (k1.equals(k2))
			return 0;
		if (k1.getMillis() < k2.getMillis()) {
			return -1;
		}
		return 1;
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareRowKeys((Row) o1, (Row) o2);
	}
}
