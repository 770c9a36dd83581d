/*
 * Stores ParamEntry objects in insertion order and converts them to and from the pipe-delimited
 * "CODE=value|" text form. Lookups scan linearly and return the first entry whose tag matches, so
 * duplicates are kept but only the earliest is read. equals and hashCode compare the serialised
 * text, so two maps are equal only when their entries match in the same order.
 */
package CVS.order.log;

import CVS.collections.ObjectList;
import CVS.AppContext;

/**
 * Container for report parameters
 */
public class ParamMap {
    private ObjectList items = new ObjectList();


    /**
     * Any failure is printed and the entry is dropped.
     */
    public void put(FieldTag field, String value) {
        try {
            ParamEntry entry = new ParamEntry(field, value);
            items.add(entry);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void put(String fieldCode, String value) {
        try {
            ParamEntry entry = new ParamEntry(fieldCode, value);
            items.add(entry);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty input gives null, not an empty map. Text lacking either '|' or '=' gives an
     * empty map. "AC=123|SD=B|" splits into two entries, each cut at its first '='. An entry
     * without '=' throws in substring, is printed and is skipped.
     */
    public static ParamMap parse(String string) {
        if(string == null || string.equals("")) {
            return null;
        }

        ParamMap params = new ParamMap();
        if(string.contains("|") && string.contains("=")) {
            String[] entries = string.split("\\|");
            for(String entry : entries) {
                try {
                    params.put(
                            entry.substring(0, entry.indexOf("=")),
                            entry.substring(entry.indexOf("=") + 1)
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return params;
    }

    public String getValue(FieldTag field) {
        for (int i = 0; i < items.size(); i++) {
            FieldTag entryField = ((ParamEntry)items.get(i)).getField();
            if(entryField != null && entryField.equals(field)) {
                return ((ParamEntry)items.get(i)).getValue();
            }
        }
        return null;
    }

    /**
     * Cuts at the first '.', so "12.75" gives 12. A missing or unparsable value gives -1.
     */
    public int getInt(FieldTag field) {
        String str = "";
        try {
            str = getValue(field);
            if(str == null) return -1;
            if(str.contains(".")) {
                str = str.substring(0, str.indexOf("."));
            }
            return Integer.parseInt(str);
        } catch (Throwable e) {
            AppContext.ErrorReporter.report(e, getClass());
            return -1;
        }
    }

    /**
     * A missing value gives NaN, and an unparsable one throws NumberFormatException to the caller.
     */
    public double getDouble(FieldTag field) {
        String value = getValue(field);
        if(value == null) return Double.NaN;
        return Double.parseDouble(value);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        for(ParamEntry entry : (Iterable<ParamEntry>) items) {
            sb.append(entry).append("|");
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if(o == null || !(o instanceof ParamMap)) { return false; }
        ParamMap other = (ParamMap)o;

        return this.toString().equals(other.toString());
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Derived from the same text that equals compares, so equal maps get equal hashes.
        result = prime * result + ((toString() == null) ? 0 : toString().hashCode());
        return result;
    }
}
