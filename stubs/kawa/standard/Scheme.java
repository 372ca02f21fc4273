// Stand-in for Kawa 1.x's kawa.standard.Scheme: the Scheme language, with apply and apply-to-args.
package kawa.standard;

import gnu.expr.Language;
import gnu.lists.LList;
import gnu.lists.Pair;
import gnu.mapping.Procedure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Scheme extends Language
{
  private static final Scheme INSTANCE = new Scheme();

  /** (apply procedure list): calls the procedure with the elements of the list. */
  public static final Procedure apply = new Procedure()
  {
    @Override
    public Object applyN(Object[] args) throws Throwable
    {
      // Arguments after the list are ignored here, while Kawa's apply also takes single arguments
      // before the final list.
      List<Object> arguments = new ArrayList<>();
      for (Object list = args[1]; list != LList.Empty; list = ((Pair) list).getCdr()) {
        arguments.add(((Pair) list).getCar());
      }
      return ((Procedure) args[0]).applyN(arguments.toArray());
    }
  };

  /** (procedure arg ...): calls its first argument with the others. */
  public static final Procedure applyToArgs = new Procedure()
  {
    @Override
    public Object applyN(Object[] args) throws Throwable
    {
      return ((Procedure) args[0]).applyN(Arrays.copyOfRange(args, 1, args.length));
    }
  };

  public static Scheme getInstance()
  {
    return INSTANCE;
  }
}
