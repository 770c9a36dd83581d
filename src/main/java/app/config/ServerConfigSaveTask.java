/*
 * Queued task that calls ServerConfigManager.save, so a save asked for on the event thread runs
 * later.
 */
package app.config;

import CVS.util.RunnableTask;

import java.util.Objects;

class ServerConfigSaveTask extends RunnableTask {

  final ServerConfigManager manager;
  
  ServerConfigSaveTask(ServerConfigManager manager) {
    Objects.requireNonNull(manager);
    this.manager = manager;
  }

  @Override
  protected void execute() {
    manager.save();
  }
}
