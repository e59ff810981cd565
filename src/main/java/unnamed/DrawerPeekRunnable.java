package unnamed;

/**
 * Calls peekDrawer when the delay posted by onEdgeTouched ends.
 */
class DrawerPeekRunnable implements Runnable {
  final DrawerPeekCallback callback;

  DrawerPeekRunnable(DrawerPeekCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    callback.peekDrawer();
  }
}
