// Stand-in for Kawa 1.x's gnu.expr.ModuleMethod: a procedure that its ModuleBody runs by selector. A
// call is matched first; a negative code of the form 0xfff4xxxx names the argument of the wrong type.
package gnu.expr;

import gnu.mapping.CallContext;
import gnu.mapping.Procedure;
import gnu.mapping.WrongType;

import java.util.HashMap;
import java.util.Map;

public class ModuleMethod extends Procedure
{
  public int selector;
  final ModuleBody module;
  final Object name;
  final int numArgs;
  private final Map<String, Object> properties = new HashMap<>();

  public ModuleMethod(ModuleBody module, int selector, Object name, int numArgs)
  {
    this.module = module;
    this.selector = selector;
    this.name = name;
    this.numArgs = numArgs;
  }

  public void setProperty(String key, Object value)
  {
    properties.put(key, value);
  }

  @Override
  public Object applyN(Object[] args) throws Throwable
  {
    CallContext context = CallContext.getInstance();
    int code;
    switch (args.length)
    {
    case 0: code = module.match0(this, context); break;
    case 1: code = module.match1(this, args[0], context); break;
    case 2: code = module.match2(this, args[0], args[1], context); break;
    case 4: code = module.match4(this, args[0], args[1], args[2], args[3], context); break;
    default: code = module.matchN(this, args, context);
    }
    if (code < 0)
    {
      int argument = code & 0xfff;
      if ((code & 0xffff0000) == 0xfff40000 && argument >= 1 && argument <= args.length) {
        throw new WrongType(new ClassCastException(), toString(), argument, args[argument - 1]);
      }
      // This stub throws a plain IllegalArgumentException for a wrong count, where Kawa throws
      // WrongArguments, a subclass of it.
      throw new IllegalArgumentException("wrong number of arguments (" + args.length + ") to " + this);
    }
    switch (args.length)
    {
    case 0: return module.apply0(this);
    case 1: return module.apply1(this, args[0]);
    case 2: return module.apply2(this, args[0], args[1]);
    case 4: return module.apply4(this, args[0], args[1], args[2], args[3]);
    default: return module.applyN(this, args);
    }
  }

  @Override
  public String toString()
  {
    // This stub gives the bare name, whereas Kawa's Procedure.toString writes #<procedure name>.
    return String.valueOf(name);
  }
}
