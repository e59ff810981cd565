package unnamed;

/**
 * Calls peekDrawer when the delay posted by onEdgeTouched ends.
 */
class DrawerPeekRunnable implements Runnable {
  final DrawerPeekCallback drawer;

  DrawerPeekRunnable(DrawerPeekCallback drawer) {
    this.drawer = drawer;
  }

  @Override
  public void run() {
    drawer.peekDrawer();
  }
}
