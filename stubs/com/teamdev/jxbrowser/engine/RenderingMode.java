// Stand-in for the JxBrowser embedded browser, which no registry serves: written from this project's calls. It loads pages over HTTP but renders nothing and runs no script.
package com.teamdev.jxbrowser.engine;

/** How a browser's view is drawn. */
public enum RenderingMode {
    HARDWARE_ACCELERATED, OFF_SCREEN
}
