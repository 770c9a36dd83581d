/*
 * A HeaderColumnModel whose setup does nothing and whose clear runs only the inherited clear.
 */
package CVS.news.ui;

class SimpleHeadlinesView extends HeaderColumnModel {

    public SimpleHeadlinesView() {

    }

    @Override
    public void setup() {
    }

    @Override
    public void clear() {
        super.clear();
    }
}
