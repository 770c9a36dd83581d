/*
 * Shows the help video topic under "Main" for each query string received, and the parent passed in
 * is only null-checked and not kept.
 */
package CVS.workspace;

import CVS.VideoHelp;
import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class MainActionListener implements StringActionListener {

    MainActionListener(ExternalWorkspace parent) {

        Objects.requireNonNull(parent);
    }

    @Override
    public void actionPerformed(String query) {

        VideoHelp.showTopic("Main", query);
    }
}
