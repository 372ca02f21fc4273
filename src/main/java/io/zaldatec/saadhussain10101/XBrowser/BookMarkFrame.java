/*
 * Routes Kawa calls on BookMark's ModuleMethod objects to the BookMark method chosen by each
 * ModuleMethod's selector number. For each arity, a matchN method checks the argument types it
 * cares about, stores the arguments, method and pc in the CallContext, and returns 0; it returns a
 * negative code when a check fails. The applyN method with the same arity casts the arguments
 * again, calls the form, and returns Values.empty for void results and Boolean objects for boolean
 * ones. Selectors without a case go to ModuleBody's default handling. BookMark's constructor sets
 * the form field before any of these can run.
 */
package io.zaldatec.saadhussain10101.XBrowser;

import com.google.appinventor.components.runtime.Component;

import gnu.expr.ModuleBody;
import gnu.expr.ModuleMethod;
import gnu.mapping.CallContext;
import gnu.mapping.Symbol;
import gnu.mapping.Values;
import gnu.mapping.WrongType;

public class BookMarkFrame extends ModuleBody
{
  /**
   * Set only by BookMark's constructor; every instance case in the apply methods dereferences it.
   */
  BookMark form;

  @Override
  public int match0(ModuleMethod method, CallContext context)
  {
    // Selectors 17 to 22 are the no-argument thunks, the $define procedure and the BackPressed
    // handler, so there are no types to check; each case just records the method with pc 0.
    switch (method.selector)
    {
    default:
      return super.match0(method, context);
    case 17:
      context.proc = method;
      context.pc = 0;
      return 0;
    case 18:
      context.proc = method;
      context.pc = 0;
      return 0;
    case 19:
      context.proc = method;
      context.pc = 0;
      return 0;
    case 20:
      context.proc = method;
      context.pc = 0;
      return 0;
    case 21:
      context.proc = method;
      context.pc = 0;
      return 0;
    case 22:
      context.proc = method;
      context.pc = 0;
      return 0;
    }
  }

  @Override
  public Object apply0(ModuleMethod method) throws Throwable
  {
    // Selectors 17, 19, 21 and 22 call static setters on BookMark, while 18 and 20 need the form
    // instance. $define's void result becomes Values.empty.
    switch (method.selector)
    {
    default:
      return super.apply0(method);
    case 17:
      return BookMark.nullValue();
    case 18:
      this.form.$define();
      return Values.empty;
    case 19:
      return BookMark.setFormProperties();
    case 20:
      return this.form.bookMarkBackPressed();
    case 21:
      return BookMark.setLabel1TextRepl();
    case 22:
      return BookMark.setLabel1Text();
    }
  }

  /**
   * Selectors 4 and 6 require a Symbol argument. Selector 4 also
   * appears in match2, because lookup-in-form-environment accepts one or two arguments.
   */
  @Override
  public int match1(ModuleMethod method, Object arg, CallContext context)
  {
    switch (method.selector)
    {
    default:
      return super.match1(method, arg, context);
    case 1:
      context.value1 = arg;
      context.proc = method;
      context.pc = 1;
      return 0;
    case 2:
      context.value1 = arg;
      context.proc = method;
      context.pc = 1;
      return 0;
    case 4:
      if (!(arg instanceof Symbol)) {
        return -786431;
      }
      context.value1 = arg;
      context.proc = method;
      context.pc = 1;
      return 0;
    case 6:
      if (!(arg instanceof Symbol)) {
        return -786431;
      }
      context.value1 = arg;
      context.proc = method;
      context.pc = 1;
      return 0;
    case 11:
      context.value1 = arg;
      context.proc = method;
      context.pc = 1;
      return 0;
    case 12:
      context.value1 = arg;
      context.proc = method;
      context.pc = 1;
      return 0;
    case 13:
      context.value1 = arg;
      context.proc = method;
      context.pc = 1;
      return 0;
    }
  }

  @Override
  public Object apply1(ModuleMethod method, Object arg)
  {
    try
    {
      // Casting again here keeps a call that skips match1 reporting WrongType with the procedure
      // name and argument position 1, instead of failing with a bare ClassCastException.
      switch (method.selector)
      {
      default:
        return super.apply1(method, arg);
      case 1:
        return this.form.getSimpleName(arg);
      case 2:
        this.form.androidLogForm(arg);
        return Values.empty;
      case 4:
      {
        Symbol symbol;
        try
        {
          symbol = (Symbol) arg;
        }
        catch (ClassCastException exception)
        {
          throw new WrongType(exception, "lookup-in-form-environment", 1, arg);
        }
        // The one-argument lookup, so an unbound name gives Boolean.FALSE.
        return this.form.lookupInFormEnvironment(symbol);
      }
      case 6:
      {
        Symbol symbol;
        try
        {
          symbol = (Symbol) arg;
        }
        catch (ClassCastException exception)
        {
          throw new WrongType(exception, "is-bound-in-form-environment", 1, arg);
        }
        // The Java boolean is boxed as Boolean.TRUE or Boolean.FALSE because Scheme callers test
        // against FALSE.
        if (this.form.isBoundInFormEnvironment(symbol)) {
          return Boolean.TRUE;
        }
        return Boolean.FALSE;
      }
      case 11:
        this.form.addToFormDoAfterCreation(arg);
        return Values.empty;
      case 12:
        this.form.sendError(arg);
        return Values.empty;
      case 13:
        this.form.processException(arg);
        return Values.empty;
      }
    }
    catch (Throwable throwable)
    {
      throw rethrow(throwable);
    }
  }

  @Override
  public int match2(ModuleMethod method, Object arg1, Object arg2, CallContext context)
  {
    // Selectors 3, 4 and 7 require a Symbol as the first argument and accept any second argument;
    // selectors 8, 10 and 16 accept any pair of values.
    switch (method.selector)
    {
    default:
      return super.match2(method, arg1, arg2, context);
    case 3:
      if (!(arg1 instanceof Symbol)) {
        return -786431;
      }
      context.value1 = arg1;
      context.value2 = arg2;
      context.proc = method;
      context.pc = 2;
      return 0;
    case 4:
      if (!(arg1 instanceof Symbol)) {
        return -786431;
      }
      context.value1 = arg1;
      context.value2 = arg2;
      context.proc = method;
      context.pc = 2;
      return 0;
    case 7:
      if (!(arg1 instanceof Symbol)) {
        return -786431;
      }
      context.value1 = arg1;
      context.value2 = arg2;
      context.proc = method;
      context.pc = 2;
      return 0;
    case 8:
      context.value1 = arg1;
      context.value2 = arg2;
      context.proc = method;
      context.pc = 2;
      return 0;
    case 10:
      context.value1 = arg1;
      context.value2 = arg2;
      context.proc = method;
      context.pc = 2;
      return 0;
    case 16:
      context.value1 = arg1;
      context.value2 = arg2;
      context.proc = method;
      context.pc = 2;
      return 0;
    }
  }

  @Override
  public Object apply2(ModuleMethod method, Object arg1, Object arg2)
  {
    try
    {
      switch (method.selector)
      {
      default:
        return super.apply2(method, arg1, arg2);
      case 3:
      {
        Symbol symbol;
        try
        {
          symbol = (Symbol) arg1;
        }
        catch (ClassCastException exception)
        {
          throw new WrongType(exception, "add-to-form-environment", 1, arg1);
        }
        this.form.addToFormEnvironment(symbol, arg2);
        return Values.empty;
      }
      case 4:
      {
        Symbol symbol;
        try
        {
          symbol = (Symbol) arg1;
        }
        catch (ClassCastException exception)
        {
          throw new WrongType(exception, "lookup-in-form-environment", 1, arg1);
        }
        // The two-argument lookup returns arg2 when the name is unbound or the environment does
        // not exist yet.
        return this.form.lookupInFormEnvironment(symbol, arg2);
      }
      case 7:
      {
        Symbol symbol;
        try
        {
          symbol = (Symbol) arg1;
        }
        catch (ClassCastException exception)
        {
          throw new WrongType(exception, "add-to-global-var-environment", 1, arg1);
        }
        this.form.addToGlobalVarEnvironment(symbol, arg2);
        return Values.empty;
      }
      case 8:
        this.form.addToEvents(arg1, arg2);
        return Values.empty;
      case 10:
        this.form.addToGlobalVars(arg1, arg2);
        return Values.empty;
      case 16:
        return this.form.lookupHandler(arg1, arg2);
      }
    }
    catch (Throwable throwable)
    {
      throw rethrow(throwable);
    }
  }

  @Override
  public int match4(ModuleMethod method, Object arg1, Object arg2, Object arg3, Object arg4, CallContext context)
  {
    // Selector 9 accepts any four values. Selector 14 checks all four argument types in order and
    // stops at the first that fails. Selector 15 leaves its third argument unchecked because
    // apply4 turns any value into a boolean.
    switch (method.selector)
    {
    default:
      return super.match4(method, arg1, arg2, arg3, arg4, context);
    case 9:
      context.value1 = arg1;
      context.value2 = arg2;
      context.value3 = arg3;
      context.value4 = arg4;
      context.proc = method;
      context.pc = 4;
      return 0;
    case 14:
      if (!(arg1 instanceof Component)) {
        return -786431;
      }
      context.value1 = arg1;
      if (!(arg2 instanceof String)) {
        return -786430;
      }
      context.value2 = arg2;
      if (!(arg3 instanceof String)) {
        return -786429;
      }
      context.value3 = arg3;
      if (!(arg4 instanceof Object[])) {
        return -786428;
      }
      context.value4 = arg4;
      context.proc = method;
      context.pc = 4;
      return 0;
    case 15:
      if (!(arg1 instanceof Component)) {
        return -786431;
      }
      context.value1 = arg1;
      if (!(arg2 instanceof String)) {
        return -786430;
      }
      context.value2 = arg2;
      context.value3 = arg3;
      if (!(arg4 instanceof Object[])) {
        return -786428;
      }
      context.value4 = arg4;
      context.proc = method;
      context.pc = 4;
      return 0;
    }
  }

  @Override
  public Object apply4(ModuleMethod method, Object arg1, Object arg2, Object arg3, Object arg4)
  {
    try
    {
      switch (method.selector)
      {
      default:
        return super.apply4(method, arg1, arg2, arg3, arg4);
      case 9:
        this.form.addToComponents(arg1, arg2, arg3, arg4);
        return Values.empty;
      case 14:
      {
        Component component;
        try
        {
          component = (Component) arg1;
        }
        catch (ClassCastException exception)
        {
          throw new WrongType(exception, "dispatchEvent", 1, arg1);
        }
        String componentName;
        try
        {
          componentName = (String) arg2;
        }
        catch (ClassCastException exception)
        {
          throw new WrongType(exception, "dispatchEvent", 2, arg2);
        }
        String eventName;
        try
        {
          eventName = (String) arg3;
        }
        catch (ClassCastException exception)
        {
          throw new WrongType(exception, "dispatchEvent", 3, arg3);
        }
        Object[] args;
        try
        {
          args = (Object[]) arg4;
        }
        catch (ClassCastException exception)
        {
          throw new WrongType(exception, "dispatchEvent", 4, arg4);
        }
        // The result is boxed so that the Scheme caller sees TRUE only when a matching handler ran
        // successfully.
        if (this.form.dispatchEvent(component, componentName, eventName, args)) {
          return Boolean.TRUE;
        }
        return Boolean.FALSE;
      }
      case 15:
      {
        Component component;
        try
        {
          component = (Component) arg1;
        }
        catch (ClassCastException exception)
        {
          throw new WrongType(exception, "dispatchGenericEvent", 1, arg1);
        }
        String eventName;
        try
        {
          eventName = (String) arg2;
        }
        catch (ClassCastException exception)
        {
          throw new WrongType(exception, "dispatchGenericEvent", 2, arg2);
        }
        // Any value other than Boolean.FALSE counts as true, following Scheme truth; a null
        // argument, for example, gives true.
        boolean notAlreadyHandled = arg3 != Boolean.FALSE;
        Object[] args;
        try
        {
          args = (Object[]) arg4;
        }
        catch (ClassCastException exception)
        {
          throw new WrongType(exception, "dispatchGenericEvent", 4, arg4);
        }
        this.form.dispatchGenericEvent(component, eventName, notAlreadyHandled, args);
        return Values.empty;
      }
      }
    }
    catch (Throwable throwable)
    {
      throw rethrow(throwable);
    }
  }

  // Rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // Always throws; the generic parameter lets checked exceptions pass through the apply methods
    // without being declared.
    throw (T) thrown;
  }
}
