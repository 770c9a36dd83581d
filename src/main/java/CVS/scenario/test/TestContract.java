/*
 * Marker interface adding no members to WindowLifecycle.
 */
package CVS.scenario.test;

import CVS.WindowLifecycle;

interface TestContract extends WindowLifecycle {
}
