// Stand-in for Kawa 1.x's gnu.expr.Language: remembers the language that compiled code runs in.
package gnu.expr;

public class Language
{
  private static Language defaults;

  public static void setDefaults(Language language)
  {
    defaults = language;
  }
}
