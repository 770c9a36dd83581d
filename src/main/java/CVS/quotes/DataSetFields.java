package CVS.quotes;

import java.util.Iterator;

/**
 * Quote data set fields.
 */
public interface DataSetFields {
   /**
    * Gets iterator of flag fields.
    * 
    * @return iterator of fields.
    */
   Iterator booleanFieldIterator();
   
   /**
    * Gets iterator of char fields.
    * 
    * @return iterator of fields.
    */
   Iterator charFieldIterator();
   
   /**
    * Gets iterator of price fields.
    * 
    * @return iterator of fields.
    */
   Iterator doubleFieldIterator();
   
   /**
    * Gets iterator of interest fields.
    * 
    * @return iterator of fields.
    */
   Iterator intFieldIterator();
   
   /**
    * Gets iterator of size (volume) fields.
    * 
    * @return iterator of fields.
    */
   Iterator longFieldIterator();
   
   /**
    * Gets iterator of date fields.
    * 
    * @return iterator of fields.
    */
   Iterator objectFieldIterator();
   
   /**
    * Gets iterator of general-purpose fields.
    * 
    * @return iterator of fields.
    */
   Iterator stringFieldIterator();
   
   /**
    * Gets iterator of timestamp value fields.
    * 
    * @return iterator of fields.
    */
   Iterator timeFieldIterator();
   
   /**
    * Gets iterator of all fields.
    * 
    * @return iterator of fields.
    */
   Iterator fieldIterator();
   
   /**
    * Gets field by name.
    * 
    * @param name given field name.
    * @return desired field.
    */
   NamedDouble2 getNumberField(String name);
   
   /**
    * Gets field by name.
    * 
    * @param name given field name.
    * @return desired field.
    */
   NamedTimestamp getStringField(String name);
   
   /**
    * Gets field by name.
    * 
    * @param name given field name.
    * @return desired field.
    */
   NamedDouble getDecimalField(String name);
   
   /**
    * Gets field by name.
    * 
    * @param name given field name.
    * @return desired field.
    */
   NamedLong getLongField(String name);
   
   /**
    * Gets field by name.
    * 
    * @param name given field name.
    * @return desired field.
    */
   LabeledInt getTimeField(String name);
   
   /**
    * Gets field by name.
    * 
    * @param name given field name.
    * @return desired field.
    */
   NamedChar getCharField(String name);
   
   /**
    * Gets field by name.
    * 
    * @param name given field name.
    * @return desired field.
    */
   StringPair getIntField(String name);
   
   /**
    * Gets field by name.
    * 
    * @param name given field name.
    * @return desired field.
    */
   NamedFlag getFlagField(String name);
   
   /**
    * Gets field by name.
    * 
    * @param name given field name.
    * @return desired field.
    */
   NamedObject getObjectField(String name);
   
   /**
    * Gets data field count.
    * 
    * @return number of data fields.
    */
   int getFieldCount();
}
