package CVS.chart;

import java.util.Objects;

/**
 * Removes one template from the stored templates and shows the remaining names in the dialog.
 */
class TemplateDeleteTask implements Runnable {
    final TemplateDialog owner;
    private final String name;

    TemplateDeleteTask(TemplateDialog owner, String name) {
        this.owner = Objects.requireNonNull(owner);
        this.name = name;
    }

    @Override
    public void run() {
        owner.templateList.setListData(owner.collectTemplatesExcept(name));
    }
}
