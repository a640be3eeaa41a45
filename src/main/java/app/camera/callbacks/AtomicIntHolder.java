/*
 * Wraps a counter that starts at zero for any kind; matches tells whether a remembered sequence
 * equals its current value.
 */
package app.camera.callbacks;

import java.util.concurrent.atomic.AtomicInteger;

public final class AtomicIntHolder {
  public final AtomicInteger counter;
  public AtomicIntHolder(int kind) {
    switch (kind) {
      case 1:
        counter = new AtomicInteger(0);
        break;
      default:
        counter = new AtomicInteger();
    }
  }

  public boolean matches(int value) {
    return counter.get() == value;
  }
}
