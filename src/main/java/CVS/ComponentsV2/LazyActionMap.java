/*
 * An action map that fills itself on first use. install fetches a map stored in UIManager under
 * the given key, creating one for the loader class and putting it into the look-and-feel defaults
 * when absent, so components installed with the same key share one map. It then makes that map the
 * component's UI action map. Every overridden map operation first calls loadActions, which on its
 * first call invokes the loader class's static loadActionMap(LazyActionMap) to populate the map.
 */
package CVS.ComponentsV2;

import java.lang.reflect.InvocationTargetException;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ActionMapUIResource;

class LazyActionMap extends ActionMapUIResource {
    private transient Object loaderClass;

    static void install(final JComponent component, final Class c, final String s) {
        ActionMap value = (ActionMap) UIManager.get(s);
        if (value == null) {
            value = new LazyActionMap(c);
            UIManager.getLookAndFeelDefaults().put(s, value);
        }
        SwingUtilities.replaceUIActionMap(component, value);
    }

    private LazyActionMap(final Class loaderClass) {
        super();
        this.loaderClass = loaderClass;
    }

    @Override
    public void put(final Object o, final Action action) {
        this.loadActions();
        super.put(o, action);
    }

    @Override
    public Action get(final Object o) {
        this.loadActions();
        return super.get(o);
    }

    @Override
    public void remove(final Object o) {
        this.loadActions();
        super.remove(o);
    }

    @Override
    public void clear() {
        this.loadActions();
        super.clear();
    }

    @Override
    public Object[] keys() {
        this.loadActions();
        return super.keys();
    }

    @Override
    public int size() {
        this.loadActions();
        return super.size();
    }

    @Override
    public Object[] allKeys() {
        this.loadActions();
        return super.allKeys();
    }

    @Override
    public void setParent(final ActionMap actionMap) {
        this.loadActions();
        super.setParent(actionMap);
    }

    // On first use, lets the loader class fill this map through its static loadActionMap method.
    private void loadActions() {
        if (this.loaderClass != null) {
            final Object loader = this.loaderClass;
            // Cleared before the load runs, so puts made by loadActionMap on this map do not start
            // another load, and a failed load is not retried.
            this.loaderClass = null;
            final Class clazz = (Class) loader;
            try {
                clazz.getDeclaredMethod("loadActionMap", LazyActionMap.class).invoke(clazz, this);
            } catch (NoSuchMethodException ex) {
                // Load failures surface only as assertion errors when assertions are enabled;
                // otherwise the map stays as the load left it.
                assert false : "LazyActionMap unable to load actions " + clazz;
            } catch (IllegalAccessException | InvocationTargetException | IllegalArgumentException ex2) {
                assert false : "LazyActionMap unable to load actions " + ex2;
            }
        }
    }
}
