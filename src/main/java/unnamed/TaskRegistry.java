/*
 * Supplies ScheduledTask objects in run order as a raw Enumeration, so callers cast each element.
 */
package unnamed;

import java.util.Enumeration;

/**
 * A list of ScheduledTask objects for a TaskRunner, in the order they run.
 */
public interface TaskRegistry {

    Enumeration listTasks();
}
