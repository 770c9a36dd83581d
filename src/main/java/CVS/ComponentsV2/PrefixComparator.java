/*
 * Orders items by the first position of a lowercase prefix inside their lowercased text, earlier
 * positions first; ties go to the fallback comparator or, without one, to lowercase text order.
 */
package CVS.ComponentsV2;

import java.util.Objects;

import CVS.util.ObjectComparator;

class PrefixComparator implements ObjectComparator
{
	private String				prefix;
	private ObjectComparator 	fallback;
	
	public PrefixComparator(FilterComboBoxModel filterModel)
	{
		Objects.requireNonNull(filterModel);
		prefix = "";
	}
	
	public void setFallback(ObjectComparator fallback)
	{this.fallback = fallback;}
	
	public void setPrefix(String prefix)
	{this.prefix = prefix;}
	
	@Override
	public int compare(Object obj1, Object obj2)
	{
		String 	str1 = obj1.toString().toLowerCase();
		String 	str2 = obj2.toString().toLowerCase();
		// With prefix "an", "Andes" has index 0 and "Banana" index 1, so "Andes" sorts first; text
		// without the prefix gives -1 and sorts ahead of any match.
		if (str1.indexOf(prefix) > str2.indexOf(prefix))
			return 1;
		else if (str1.indexOf(prefix) < str2.indexOf(prefix))
			return -1;
		if (fallback != null)
			return fallback.compare(obj1, obj2);
		else return str1.compareTo(str2);
	}
}
