// Stand-in for the JxBrowser embedded browser, which no registry serves: written from this project's calls. It loads pages over HTTP but renders nothing and runs no script.
package com.teamdev.jxbrowser.js;

import java.util.HashMap;
import java.util.Map;

/** A script object of a page, holding the properties put on it. */
public class JsObject {
    private final Map<String, Object> properties = new HashMap<>();

    public synchronized void putProperty(String name, Object value) {
        properties.put(name, value);
    }

    /** The property of that name, or null. */
    public synchronized Object property(String name) {
        return properties.get(name);
    }
}
