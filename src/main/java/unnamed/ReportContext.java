/*
 * A lazily created singleton hands out the task list. Each listTasks call builds a new Vector
 * holding one fresh CurrentConnection, so runs never share task objects.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The tasks run after a Wi-Fi session has ended and its report row and totals are stored:
 * the current connection is read again, so the usage tracker and the last-SSID setting show the
 * state the session left.
 */
public class ReportContext implements TaskRegistry {

    private static ReportContext instance;

    /**
     * synchronized keeps two first callers from creating two instances.
     */
    public static synchronized TaskRegistry getInstance() {
        if (instance == null) {
            instance = new ReportContext();
        }
        return instance;
    }

    @Override
    public Enumeration listTasks() {
        Vector tasks = new Vector();
        CurrentConnection connection = new CurrentConnection();
        connection.setStartup(false);
        tasks.addElement(connection);
        return tasks.elements();
    }
}
