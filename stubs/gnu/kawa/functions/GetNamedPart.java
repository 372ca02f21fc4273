// Stand-in for Kawa 1.x's gnu.kawa.functions.GetNamedPart: (object:name) gives the object's public
// method of that name, bound to the object, as a procedure.
package gnu.kawa.functions;

import gnu.kawa.reflect.Invoke;
import gnu.mapping.Procedure;

public class GetNamedPart
{
  public static final Procedure getNamedPart = new Procedure()
  {
    @Override
    public Object applyN(Object[] args)
    {
      final Object object = args[0];
      final String name = args[1].toString();
      return new Procedure()
      {
        @Override
        public Object applyN(Object[] methodArgs) throws Throwable
        {
          return Invoke.call(object, name, object.getClass().getMethods(), methodArgs);
        }
      };
    }
  };
}
