// Stand-in for Kawa 1.x's gnu.kawa.reflect.Invoke: make creates an instance of the class that its first
// argument names, with the other arguments given to the constructor that takes them.
package gnu.kawa.reflect;

import gnu.mapping.Procedure;
import gnu.mapping.Values;

import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

public class Invoke
{
  public static final Procedure make = new Procedure()
  {
    @Override
    public Object applyN(Object[] args) throws Throwable
    {
      Class<?> type = Class.forName(args[0].toString());
      return call(null, null, type.getConstructors(), Arrays.copyOfRange(args, 1, args.length));
    }
  };

  /**
   * Runs the first of the candidates (those named name, when it is given) whose parameters take
   * args, a number given for an int as its int value; a void method gives Values.empty. What the
   * code run throws goes on as it is.
   */
  public static Object call(Object target, String name, Executable[] candidates, Object[] args) throws Throwable
  {
    // This stub takes the first fit in reflection's order, which is unspecified, whereas Kawa's
    // Invoke picks the most specific applicable method.
    for (Executable candidate : candidates)
    {
      Class<?>[] types = candidate.getParameterTypes();
      if (types.length != args.length || (name != null && !name.equals(candidate.getName()))) {
        continue;
      }
      Object[] actual = args.clone();
      boolean fits = true;
      for (int i = 0; i < types.length && fits; i++)
      {
        Class<?> type = MethodType.methodType(types[i]).wrap().returnType();
        if (type == Integer.class && actual[i] instanceof Number) {
          actual[i] = ((Number) actual[i]).intValue();
        }
        fits = actual[i] == null ? !types[i].isPrimitive() : type.isInstance(actual[i]);
      }
      if (!fits) {
        continue;
      }
      try
      {
        if (candidate instanceof Constructor) {
          return ((Constructor<?>) candidate).newInstance(actual);
        }
        Object result = ((Method) candidate).invoke(target, actual);
        return ((Method) candidate).getReturnType() == void.class ? Values.empty : result;
      }
      catch (InvocationTargetException exception)
      {
        throw exception.getCause();
      }
    }
    throw new NoSuchMethodException((name == null ? "constructor" : name) + " taking " + Arrays.toString(args));
  }
}
