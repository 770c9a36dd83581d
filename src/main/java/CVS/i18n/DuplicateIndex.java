package CVS.i18n;

import CVS.Language;
import CVS.LifecycleObject;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

/**
 * Groups resource IDs by their English text and keeps only the texts used by more than one entry.
 * Keys are the texts. Each value maps a category to an ID.
 */
class DuplicateIndex extends LifecycleObject
{
  private HashMap entriesByName;
  private int duplicateCount;


  public DuplicateIndex(DuplicatesPanel panel)
  {
    super();

    Objects.requireNonNull(panel);

    entriesByName = new HashMap();
  }


  @Override
  public void release()
  {
    if (isReleased2() ==  true) return;

    entriesByName.clear();
    duplicateCount = 0;

    super.release();
  }


  public Iterator duplicateKeys()
  {
    return entriesByName.keySet().iterator();
  }


  public Iterator instancesOf(String key)
  {
    // Returns null for a text that is not a duplicate, and callers treat null as "nothing to
    // show".
    HashMap instances = (HashMap) entriesByName.get(key);

    return (instances == null) ? null : instances.entrySet().iterator();
  }


  public int getGroupCount()
  {
    return entriesByName.size();
  }


  public int getInstanceCount()
  {
    // This is the total of entries across all groups. For example, groups of sizes 2 and 3 give 5.
    return duplicateCount;
  }


  public void reset()
  {
    duplicateCount = 0;
    entriesByName.clear();
  }


  public void build()
  {
    Enumeration categories;
    Enumeration ids;

    String category;
    String id;
    String value;
    HashMap temp;

    // Rebuilding from empty means a second build does not add its results to the first one.
    entriesByName.clear();
    duplicateCount = 0;

    // Index the instances of duplicates
    HashMap instances = new HashMap();


    //take all the categories
    categories = Messages.getAllKeys();

    // 1. Iterate through the categories catalog
    while (categories.hasMoreElements() == true)
    {
      // Next category
      category = (String) categories.nextElement();

      // 2. Iterate throug IDs in the category
      ids = Messages.getKeys(Language.LANGUAGE_EN, category);
      while (ids.hasMoreElements() == true)
      {
        // Next ID
        id = (String) ids.nextElement();

        // Get the English translation of the term, if any
        value = Messages.getMessage(Language.LANGUAGE_EN, category, id);

        // Skip the IDs without an English text
        if (value == null) continue;

        // Get the value index group
        temp = (HashMap) instances.get(value);
        if (temp == null)
        {
          temp = new HashMap(1);
          instances.put(value, temp);
        }

        // Append this term as an instance of duplicate
        temp.put(category, id);
      }
    }

    // Discover the keys which map to multiple instances
    for (Iterator iterator = instances.entrySet().iterator(); iterator.hasNext(); )
    {
      Map.Entry instance = (Map.Entry) iterator.next();

      value = (String) instance.getKey();
      temp = (HashMap) instance.getValue();

      // Term has uniqueness
      if (temp.size() <= 1) continue;

      // Append the instances of duplicate terms
      entriesByName.put(value, temp);
      duplicateCount += temp.size();
    }

    instances.clear();
  }
}
