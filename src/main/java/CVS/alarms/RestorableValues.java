/*
 * Keeps selected attribute values of an XML node so they can be written back to another node. The
 * attribute names come from getRetryCount, which returns only "vibrate". loadFromXml copies each
 * listed attribute that is present into a lazily created map, and saveToXml writes every stored
 * entry back as an attribute. When nothing was loaded the map stays null and saving writes
 * nothing. release clears the map once.
 */
package CVS.alarms;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class RestorableValues extends LifecycleObject {

    private HashMap values;

    public RestorableValues() {
    }

    @Override
    public void release() {
        if (isReleased2()) return;

        if (values != null) {
            values.clear();
        }

        super.release();
    }

    public void loadFromXml(XmlNode root) {
        // Loading never clears earlier entries, so repeated loads overwrite matching names and
        // keep the rest.
        String element = null, value = null;
        String[] retryElements = getRetryCount();
        if (retryElements == null || retryElements.length == 0) {
            return;
        }

        try {
            for (int i = 0; i < retryElements.length; i++) {
                element = retryElements[i];
                value = root.getAttribute(element);
                // Absent attributes are skipped, so they are neither stored nor written back
                // later.
                if (value == null) {
                    continue;
                }

                if (values == null) {
                    values = new HashMap(1);
                }

                values.put(element, value);
            }
        }
        catch(Throwable t) {
            // A failure stops the loop but keeps whatever was stored before it.
            ErrorReporter.report(t, getClass(), "load restorable values from xml");
        }
    }

    public void saveToXml(XmlNode root) {
        if (values == null) return;

        String element = null, value = null;

        try {
            Set set = values.entrySet();
            for (Iterator iterator = set.iterator(); iterator.hasNext(); ) {
                Map.Entry entry = (Map.Entry)iterator.next();
                element = (String)entry.getKey();
                value = (String)entry.getValue();
                root.setAttribute(element, value);
            }
        }
        catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "save restorable values to xml");
        }
    }


    private String[] getRetryCount() {
        return new String[] {"vibrate"};
    }
}
