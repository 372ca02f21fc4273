// Stand-in for Kawa 1.x's gnu.expr.ModuleInfo: keeps the instance of each registered module class.
package gnu.expr;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ModuleInfo
{
  private static final Map<Class<?>, Object> INSTANCES = new ConcurrentHashMap<>();

  public static void register(Object instance)
  {
    INSTANCES.put(instance.getClass(), instance);
  }
}
