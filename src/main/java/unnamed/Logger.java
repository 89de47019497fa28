/*
 * Writes a debug log line tagged with String.valueOf of the source.
 */
package unnamed;

import android.util.Log;

final class Logger
{
  static void log(Object source, String message)
  {
    Log.d(String.valueOf(source), message);
  }
}
