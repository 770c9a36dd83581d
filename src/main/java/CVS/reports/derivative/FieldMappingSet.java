/*
 * Holds lists of descriptor pairs, plus one list of tagged triples, that a TableProvider consumer
 * reads through its numbered table getters. Each add method grows one list by copying it into an
 * array one slot longer, so entries keep insertion order and duplicates are kept. The getters
 * return the internal array, and a later add replaces the field with a new array, so an array
 * already handed out does not change. A list that has never had an entry added stays null, not
 * empty.
 */
package CVS.reports.derivative;

import CVS.A.unregister.Descriptor;
import CVS.A.unregister.TableProvider;
import CVS.A.unregister.TaggedEntry;

public class FieldMappingSet implements TableProvider
{
    private Descriptor[] baseFields;
    private Descriptor[] valueFields;
    private Descriptor[] pairFields;
    private Descriptor[] dateFields;
    private Descriptor[] extraFields;
    private Descriptor[] rangeFields;
    private Descriptor[] tripleFields;
    private Descriptor[] codeFields;
    private Descriptor[] labelFields;
    private Descriptor[] typeFields;

    /**
     * Wraps the two names in one Descriptor, keeping the order given, and appends it.
     */
    private Descriptor[] appendPair(final String first, final String second, final Descriptor[] source)
    {
        return appendField(new Descriptor(first, second) ,source);

    } // end appendPair

    /**
     * A null source starts a one-element array. Otherwise the elements are copied and the new
     * field goes in the last slot, so a two-element source gives three elements with the field at
     * index 2.
     */
    private Descriptor[] appendField( final Descriptor field, final Descriptor[] source)
    {
        Descriptor[] result = null;

        if (source != null )
        {
            result = new Descriptor[source.length+1];

            for (int i = 0; i < source.length; i++)
            {
                result[i] = source[i];
            }
        }
        else
        {
            result = new Descriptor[1];
        }

        result[result.length-1] =  field;

        return result;

    } // end appendField

    public FieldMappingSet()
    {
        super();

    } // end constructor

    @Override
    public Descriptor[] getPrimaryTables()
    {
        return this.baseFields;
    }

    @Override
    public Descriptor[] getSecondaryTables()
    {
        return this.valueFields;
    }

    @Override
    public Descriptor[] getTertiaryTables()
    {
        return this.pairFields;
    }

    /**
     * Read back through getTertiaryTables.
     */
    public void addPairField( String objectName, String fieldName )
    {
        this.pairFields = appendPair(objectName, fieldName, this.pairFields);

    } // end addPairField

    @Override
    public Descriptor[] getQuaternaryTables()
    {
        return this.dateFields;
    }

    @Override
    public Descriptor[] getQuinaryTables()
    {
        return this.extraFields;
    }

    @Override
    public Descriptor[] getSenaryTables()
    {
        return this.rangeFields;
    }

    /**
     * Read back through getSenaryTables.
     */
    public void addRangeField ( String objectName, String fieldName )
    {
        this.rangeFields = appendPair(objectName, fieldName, this.rangeFields);

    } // end addRangeField

    @Override
    public Descriptor[] getSeptenaryTables()
    {
        return this.tripleFields;
    }

    /**
     * Unlike the pair adders, this one takes the object name last. It stores a TaggedEntry, which
     * getSeptenaryTables returns.
     */
    public void addTripleField ( String firstFieldName, String secondFieldName, String objectName )
    {
        this.tripleFields = appendField(new TaggedEntry(firstFieldName, secondFieldName, objectName) , this.tripleFields);

    } // end addTripleField

    @Override
    public Descriptor[] getOctonaryTables()
    {
        return this.codeFields;
    }

    /**
     * Read back through getOctonaryTables.
     */
    public void addCodeField ( String objectName, String fieldName )
    {
        this.codeFields = appendPair(objectName, fieldName, this.codeFields);

    } // end addCodeField

    @Override
    public Descriptor[] getNonaryTables()
    {
        return this.labelFields;
    }

    /**
     * Read back through getNonaryTables.
     */
    public void addLabelField ( String objectName, String fieldName )
    {
        this.labelFields = appendPair(objectName, fieldName, this.labelFields);

    } // end addLabelField

    @Override
    public Descriptor[] getDenaryTables()
    {
        return this.typeFields;
    }

} // end FieldMappingSet
