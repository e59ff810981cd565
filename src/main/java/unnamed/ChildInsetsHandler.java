package unnamed;

/**
 * A view that takes window insets for its children.
 */
public interface ChildInsetsHandler {

  /**
   * ChildInsetsListener passes a WindowInsets here, with draw true only for a positive top inset.
   */
  void setChildInsets(Object insets, boolean draw);
}
