/*
 * Callback invoked with the subject whose state changed, so one observer can serve several
 * subjects.
 */
package unnamed;

/**
 * Receives the changes of a UsageSubject (Dashboard observes UsageTracker).
 */
public interface UsageObserver {
    void onStateChanged(UsageSubject subject);
}
