package unnamed;

/**
 * Marks the Dashboard screen; it declares nothing, as the Dashboard implements no member of it.
 */
public interface DashboardCallback {
}
