package trace;

import android.os.Trace;

import text.TextHelper;

public abstract class TraceUtils implements AutoCloseable {
  // Labels of 124 characters or more are cut and marked with an ellipsis.
  public static String truncateLabel(String label) {
    if (label.length() < 124) {
      return label;
    }
    // A long label becomes 127 characters: the first 124 plus three dots.
    return label.substring(0, 124) + "...";
  }

  public static void beginTrace(String label) {
    Trace.beginSection(TextHelper.normalize(truncateLabel(label)));
  }
}
