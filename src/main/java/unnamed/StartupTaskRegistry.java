package unnamed;

import com.welnolio.easyconnect.task.impl.StartupTaskDurationCount;
import com.welnolio.easyconnect.task.impl.StartupTaskUsageCount;
import com.welnolio.easyconnect.task.impl.StartupTaskWifiNetworkScan;
import com.welnolio.easyconnect.task.impl.StartupTaskWifiScan;
import com.welnolio.easyconnect.task.receiver.NotificationReceiver;
import com.elitecorelib.core.EliteSession;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class is used to register startup or scheduled task.
 * <p>
 * this singleton class used for registration of all the sceduled task's.
 */
public class StartupTaskRegistry implements TaskRegistry {

    private static StartupTaskRegistry instance;
    private static PreferenceStore config;
    /**
     * taskNames keeps each name once, in first-registration order, and tasksByName holds the
     * current task for each name. listTasks depends on both having the same size.
     */
    private Vector taskNames = new Vector();
    private Hashtable tasksByName = new Hashtable();

    static {
        // The preference store is fetched once at class load. The interval values are read only
        // when the singleton is first built.
        config = AppConfig.getInstance().getPreferences();
    }


    /**
     * This method provide object of current class
     * and registers all the task which will run perodically and on startup.
     *
     * @return StartupTaskRegistry object
     * @see StartupTaskRegistry
     */
    public static StartupTaskRegistry getInstance() {
        try {
            // The task set is fixed on the first call, so later changes to the interval
            // preferences add or drop nothing. If a task constructor throws, the error is logged
            // and the registry keeps only the tasks registered so far.
            if (instance == null) {
                instance = new StartupTaskRegistry();
                // startup tasks
                instance.register(new CurrentConnection());


                // add start up tasks
                instance.register(new UpdateCheckTask());


                instance.register(new StartupTaskDurationCount());
                instance.register(new StartupTaskUsageCount());
                instance.register(new StartupTaskWifiNetworkScan());


                /*
                 * this condition will check wi-fi scan enable or disable
                 * based on this variable wifi scan will starts
                 */
                if (config.getInt("WIFISCANINTERVAL") > 0) {
                    EliteSession.eLog.debug("StartupTaskRegistry", "wifi scan interval is greater then 0 so registering it");
                    instance.register(new StartupTaskWifiScan());
                } else {
                    // An interval of exactly 0 also lands here and leaves the wifi scan out.
                    EliteSession.eLog.debug("StartupTaskRegistry", "wifi scan interval is less then 0 so not registering it");
                }

                /*
                 * This condition will check notification enable on disale
                 * borased on notifivation schedule it will start
                 */
                if (config.getInt("NOTIFICATIONINTERVAL") > 0) {
                    EliteSession.eLog.debug("StartupTaskRegistry", "Nofication is greater then 0 so registering it");
                    instance.register(new NotificationReceiver());
                } else {
                    // An interval of exactly 0 also lands here and leaves notifications out.
                    EliteSession.eLog.debug("StartupTaskRegistry", "Nofication is less then 0 so not registering it");
                }
                EliteSession.eLog.debug("StartupTaskRegistry", "all task are registered");
            }
        } catch (Exception e) {
            EliteSession.eLog.error("StartupTaskRegistry", e.getMessage());
        }
        return instance;
    }


    /**
     * This method will register all the sceduled task.
     *
     * @param task
     * @return ScheduledTask object
     * @see ScheduledTask
     */
    public ScheduledTask register(ScheduledTask task) {
        try {
            // Registering a name again replaces its task but keeps its original position. A null
            // task throws here and is only logged, and null is returned.
            if (!isRegistered(task.getName())) {
                taskNames.addElement(task.getName());
            }
            tasksByName.put(task.getName(), task);
        } catch (Exception e) {
            EliteSession.eLog.error("StartupTaskRegistry", e.getMessage());
        }
        return task;
    }


    /**
     * Thise method will be used to listing all the registerd task.
     *
     * @return Sceduled task vector list
     * @see ScheduledTask
     */
    @Override
    public Enumeration listTasks() {

        Vector taskList = new Vector();

        try {
            // The loop is bounded by tasksByName.size() but indexes taskNames. These match because
            // register adds each name only once.
            for (int i = 0; i < tasksByName.size(); i++) {
                taskList.addElement(tasksByName.get(taskNames.elementAt(i)));
            }
        } catch (Exception e) {
            EliteSession.eLog.error("StartupTaskRegistry", e.getMessage());
        }
        return taskList.elements();
    }

    /**
     * returns true if already registered
     */
    public boolean isRegistered(String taskName) {
        // Hashtable rejects null keys, so a null name throws NullPointerException.
        return tasksByName.containsKey(taskName);
    }
}
