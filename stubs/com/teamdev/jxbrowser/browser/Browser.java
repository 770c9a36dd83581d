// Stand-in for the JxBrowser embedded browser, which no registry serves: written from this project's calls. It loads pages over HTTP but renders nothing and runs no script.
package com.teamdev.jxbrowser.browser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import com.teamdev.jxbrowser.browser.event.BrowserClosing;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.navigation.Navigation;
import com.teamdev.jxbrowser.profile.Profile;

/** A browser: its navigation, the frame of the loaded page, its callbacks and event observers. */
public class Browser {
    private final Engine engine;
    private final Navigation navigation;
    private final Map<Class<?>, Object> callbacks = new HashMap<>();
    private final Map<Class<?>, List<Consumer<Object>>> observers = new HashMap<>();
    private volatile boolean closed;
    private volatile String userAgent;

    public Browser() {
        this(new Engine());
    }

    public Browser(Engine engine) {
        this.engine = engine;
        this.navigation = new Navigation(this);
    }

    public Engine engine() {
        return engine;
    }

    public Profile profile() {
        return engine.profile();
    }

    public Navigation navigation() {
        return navigation;
    }

    /** The frame of the loaded page; empty before a page has loaded. */
    public Optional<Frame> mainFrame() {
        return Optional.ofNullable(navigation.frame());
    }

    /** The address of the loaded page. */
    public String url() {
        Frame f = navigation.frame();
        return f == null ? "about:blank" : f.url();
    }

    /** Sets the callback of that type, replacing the one before. */
    public synchronized <C> void set(Class<C> type, C callback) {
        callbacks.put(type, callback);
    }

    /** The callback of that type, or null. */
    public synchronized <C> C get(Class<C> type) {
        return type.cast(callbacks.get(type));
    }

    /** Calls the observer on each event of that type from this browser. */
    @SuppressWarnings("unchecked")
    public synchronized <E> void on(Class<E> type, Consumer<? super E> observer) {
        observers.computeIfAbsent(type, t -> new ArrayList<>()).add((Consumer<Object>) observer);
    }

    /** Tells the observers of the event's type. */
    public void fire(Object event) {
        List<Consumer<Object>> list;
        synchronized (this) {
            list = new ArrayList<>(observers.getOrDefault(event.getClass(), List.of()));
        }
        for (Consumer<Object> o : list) o.accept(event);
    }

    /** The User-Agent header of this browser's requests; null sends the HTTP client's own. */
    public String userAgent() {
        return userAgent;
    }

    public void userAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /** Sets the size of the page's view in pixels; the stand-in draws no page, so there is nothing to lay out anew. */
    public void resize(int width, int height) {
    }

    public boolean isClosed() {
        return closed;
    }

    /** Tells the BrowserClosing observers, then closes; a second call does nothing. */
    public void close() {
        if (closed) return;
        fire(new BrowserClosing(this));
        closed = true;
    }
}
