package CVS.web_support.WebBrowser.Browsers;

import CVS.web_support.WebBrowser.CVSHTTPParameters;

/**
 * What a browser window is to show and how: the address with its query and post parameters, the
 * title, the window size, whether the address bar and the navigation controls show, and the kind
 * of browser (null: the first one supported).
 */
public class BrowserDescriptor {

    private String urlString;
    private String title;
    private CVSHTTPParameters queryParameters = new CVSHTTPParameters();
    private CVSHTTPParameters postParameters = new CVSHTTPParameters();
    private boolean addressBarEnabled = true;
    private boolean browserControlsEnabled = true;
    private FrameConstrain frameConstrain;
    private EBrowserImplType browserImplType;

    public String getUrlString() {
        return urlString;
    }

    public void setUrlString(String urlString) {
        this.urlString = urlString;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The parameters added to the address's query. */
    public CVSHTTPParameters getQueryParameters() {
        return queryParameters;
    }

    public void setQueryParameters(CVSHTTPParameters queryParameters) {
        this.queryParameters = queryParameters == null ? new CVSHTTPParameters() : queryParameters;
    }

    /** The parameters sent as a form post; when there are none the page is fetched with GET. */
    public CVSHTTPParameters getPostParameters() {
        return postParameters;
    }

    public void setPostParameters(CVSHTTPParameters postParameters) {
        this.postParameters = postParameters == null ? new CVSHTTPParameters() : postParameters;
    }

    public void enableAddressBar(boolean enabled) {
        this.addressBarEnabled = enabled;
    }

    public boolean isAddressBarEnabled() {
        return addressBarEnabled;
    }

    /** Whether the back, forth, reload and home buttons show. */
    public void enableBrowserControls(boolean enabled) {
        this.browserControlsEnabled = enabled;
    }

    public boolean isBrowserControlsEnabled() {
        return browserControlsEnabled;
    }

    /** The size of the window; null leaves the default size. */
    public FrameConstrain getFrameConstrain() {
        return frameConstrain;
    }

    public void setFrameConstrain(FrameConstrain frameConstrain) {
        this.frameConstrain = frameConstrain;
    }

    public EBrowserImplType getBrowserImplType() {
        return browserImplType;
    }

    public void setBrowserImplType(EBrowserImplType browserImplType) {
        this.browserImplType = browserImplType;
    }

    /**
     * The size of a browser window. With limit set the window keeps that size; else the user may
     * resize it.
     */
    public static class FrameConstrain {

        private final int height;
        private final int width;
        private final boolean limit;

        public FrameConstrain(int height, int width, boolean limit) {
            this.height = height;
            this.width = width;
            this.limit = limit;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        public boolean isLimit() {
            return limit;
        }
    }
}
