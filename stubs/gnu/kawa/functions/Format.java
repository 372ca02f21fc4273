// Stand-in for Kawa 1.x's gnu.kawa.functions.Format: formats a Scheme format string with ~A directives.
package gnu.kawa.functions;

import java.util.Arrays;

public class Format
{
  /** args holds the format string, then one value for each ~A, written as display would. */
  public static String formatToString(int column, Object... args)
  {
    // This stub replaces only upper-case ~A, unlike Kawa's format, which reads every directive.
    String format = args[0].toString().replace("%", "%%").replace("~A", "%s");
    return String.format(format, Arrays.copyOfRange(args, 1, args.length));
  }
}
