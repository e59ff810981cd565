package unnamed;

import com.elitecorelib.core.EliteSession;

import java.util.Enumeration;

/**
 * This class is used to Run the task which is regisred by taskRegistry or
 * startup task.
 *
 * @see TaskRegistry
 */
public class TaskRunner implements Runnable {
    protected TaskRegistry registry;

    /**
     * This constructor initialise task list of registry.
     *
     * @param taskRegistry
     * @see TaskRegistry
     */
    public TaskRunner(TaskRegistry taskRegistry) {
        this.registry = taskRegistry;
    }

    /**
     * Called before the thread is started.
     */
    public void onStart() {

    }


    /**
     * This is used to starts thread
     */
    public void start() {
        // onStart runs on the caller's thread before the worker thread exists.
        onStart();
        Thread thread = new Thread(this);
        thread.start();
    }

    /**
     * This method is used for Finishing operation on taskRunner.
     */
    public void onFinish() {

    }

    /**
     * This method is used to run all the tasks or methods
     * which is registred by registry.
     */
    @Override
    public void run() {
        try {
            Enumeration tasks = registry.listTasks();
            // Tasks run one after another in registration order on this single worker thread.
            while (tasks.hasMoreElements()) {
                ScheduledTask task = (ScheduledTask) tasks.nextElement();
                if (task != null) {
                    // Each task has its own try, so a failing task is logged and the rest still
                    // run.
                    try {
                        task.execute();
                    } catch (Exception e) {
                        EliteSession.eLog.error("TaskRunner", e.getMessage());
                    }
                }
            }
            // This runs only after the loop completes. It is skipped if listing the tasks throws.
            onFinish();
        } catch (Exception e) {
            EliteSession.eLog.error("TaskRunner", e.getMessage());
        }
    }

}
