/*
 * Keeps a synchronized list of observers and notifies each of them, in registration order, passing
 * itself as the argument.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Something UsageObservers can watch: it tells each of them when its state changes.
 */
public abstract class UsageSubject {
    private final List<UsageObserver> observers = new ArrayList<UsageObserver>();

    public synchronized void addObserver(UsageObserver observer) {
        // Null and duplicate observers are ignored, so each observer is told at most once per
        // change.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void removeObserver(UsageObserver observer) {
        observers.remove(observer);
    }

    protected void notifyObservers() {
        List<UsageObserver> copy;
        synchronized (this) {
            // Observers are called on a snapshot, outside the lock. An observer may therefore add
            // or remove observers during notification without a concurrent modification error.
            copy = new ArrayList<UsageObserver>(observers);
        }
        for (UsageObserver observer : copy) {
            observer.onStateChanged(this);
        }
    }
}
