/*
 * Pairs a named, labelled control with its valid range and the functions that read and write it.
 */
package app.camera.callbacks;

import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import limits.ValueRange;

public final class ControlEntry {
  public final String name;
  public final String label;
  public final ValueRange range;
  public final IntSupplier getter;
  public final IntConsumer setter;

  public ControlEntry(String name, String label, ValueRange range, IntSupplier getter, IntConsumer setter) {
    this.name = name;
    this.label = label;
    this.range = range;
    this.getter = getter;
    this.setter = setter;
  }

  /**
   * Reads through the getter and throws IllegalStateException naming the label when the value
   * falls outside the inclusive range min to max.
   */
  public int readValidated() {
    int value = getter.getAsInt();
    if (value < range.min || value > range.max) {
      throw new IllegalStateException("Карта не вернула значение: " + label);
    }
    return value;
  }
}
