package CVS.contract;

import CVS.util.ObjectComparator;

/**
 * Orders securities by descending update time. By adding the code the
 * result is a fixed sorter.
 */
class VolumeNameComparator
implements ObjectComparator {

	public int compareItems(Security s1, Security s2) {
		// The same instance is equal to itself without reading its fields.
		if (s1 == s2) {
			return 0;
		}
		long t1 = s1.getUpdateTime();
		long t2 = s2.getUpdateTime();
		// A newer update time sorts first: 200 against 100 gives -1. Equal times fall back to
		// ascending code.
		if (t1 > t2) {
			return -1;
		}
		if (t1 < t2) {
			return 1;
		}
		return s1.getCode().compareTo( s2.getCode() );
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareItems( (Security) o1, (Security) o2);
	}

}
// VolumeNameComparator
