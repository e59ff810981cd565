/*
 * Declares a named job whose two naming methods and two running methods default to each other.
 */
package unnamed;

/**
 * One startup or scheduled job. A registry keys it by name and a TaskRunner runs it. Jobs name
 * themselves and run either as execute()/getName() or as startAlarm()/getTaskName(); each pair
 * answers for the other, so an implementer overrides one name of each.
 */
public interface ScheduledTask {

    /**
     * Each default delegates to its partner, so an implementation that overrides neither method of
     * a pair recurses until the stack overflows.
     */
    default String getName() {
        return getTaskName();
    }

    default void execute() {
        startAlarm();
    }

    default void startAlarm() {
        execute();
    }

    default String getTaskName() {
        return getName();
    }
}
