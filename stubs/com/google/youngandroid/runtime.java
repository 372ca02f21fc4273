// Stand-in for App Inventor's YAIL runtime (com.google.youngandroid.runtime): the primitives a compiled
// screen calls. It acts on *this-form*, the form that Android created last. *this-is-the-repl* and
// *this-form* are what the live-testing companion, a host program not rebuilt here, would set.
package com.google.youngandroid;

import com.google.appinventor.components.runtime.Form;

import gnu.kawa.functions.GetNamedPart;
import gnu.kawa.reflect.Invoke;
import gnu.kawa.reflect.SlotSet;
import gnu.lists.LList;
import gnu.lists.Pair;
import gnu.mapping.Procedure;
import gnu.mapping.Symbol;
import gnu.mapping.Values;

import java.util.ArrayList;
import java.util.List;

import kawa.lib.misc;
import kawa.standard.Scheme;

public class runtime implements Runnable
{
  public static final runtime $instance = new runtime();
  public static Object $Stthis$Mnis$Mnthe$Mnrepl$St = Boolean.FALSE;
  public static Object $Stthis$Mnform$St;
  private static final Symbol NUMBER = misc.string$To$Symbol("number");
  private static final Symbol TEXT = misc.string$To$Symbol("text");

  /** (open-another-screen name) */
  public static final Procedure open$Mnanother$Mnscreen = new Procedure()
  {
    @Override
    public Object applyN(Object[] args)
    {
      ((Form) $Stthis$Mnform$St).switchForm((String) args[0]);
      return Values.empty;
    }
  };

  /** The module's body. Its globals are set when the class loads, so what the companion set stays. */
  @Override
  public void run() {}

  public static void initRuntime()
  {
    setThisForm();
  }

  public static void setThisForm()
  {
    $Stthis$Mnform$St = Form.getActiveForm();
  }

  /**
   * Sets property of the component, or of the component bound to that name in *this-form*'s
   * environment, to value coerced to type.
   */
  public static Object setAndCoerceProperty$Ex(Object component, Object property, Object value, Object type)
  {
    try
    {
      Object target = component instanceof Symbol ? callNamed($Stthis$Mnform$St, "lookupInFormEnvironment", component) : component;
      return callNamed(target, property, coerce(value, type));
    }
    catch (Throwable throwable)
    {
      throw rethrow(throwable);
    }
  }

  /** Calls procedure with each of args coerced to the type at the same place in types. */
  public static Object callYailPrimitive(Object procedure, Object args, Object types, Object name) throws Throwable
  {
    List<Object> coerced = new ArrayList<>();
    // In this stub, name is ignored and a failing coercion throws as it is. App Inventor's runtime
    // uses name in the runtime error it signals when an argument cannot be coerced.
    for (Object arg = args, type = types; arg != LList.Empty; arg = ((Pair) arg).getCdr(), type = ((Pair) type).getCdr()) {
      coerced.add(coerce(((Pair) arg).getCar(), ((Pair) type).getCar()));
    }
    return ((Procedure) procedure).applyN(coerced.toArray());
  }

  public static Object addToCurrentFormEnvironment(Symbol name, Object value)
  {
    try
    {
      return callNamed($Stthis$Mnform$St, "addToFormEnvironment", name, value);
    }
    catch (Throwable throwable)
    {
      throw rethrow(throwable);
    }
  }

  /**
   * Creates a component of type in the container bound to containerName in *this-form*, stores it in
   * the form's field and environment under componentName, runs its init thunk, then its Initialize.
   * Returns the component.
   */
  public static Object addComponentWithinRepl(Object containerName, Object type, Object componentName, Object initThunk)
  {
    try
    {
      Form form = (Form) $Stthis$Mnform$St;
      Object component = Invoke.make.apply2(type, callNamed(form, "lookupInFormEnvironment", containerName));
      SlotSet.set$Mnfield$Ex.apply3(form, componentName, component);
      addToCurrentFormEnvironment((Symbol) componentName, component);
      Scheme.applyToArgs.apply1(initThunk);
      form.callInitialize(component);
      return component;
    }
    catch (Throwable throwable)
    {
      throw rethrow(throwable);
    }
  }

  private static Object coerce(Object value, Object type)
  {
    // In this stub, a text that is not a number makes Double.valueOf throw NumberFormatException.
    // App Inventor's runtime instead treats such a text as a value that cannot be coerced.
    if (type == NUMBER && !(value instanceof Number)) {
      return Double.valueOf(String.valueOf(value));
    }
    return type == TEXT && value != null ? value.toString() : value;
  }

  private static Object callNamed(Object target, Object method, Object... args) throws Throwable
  {
    return ((Procedure) GetNamedPart.getNamedPart.apply2(target, method)).applyN(args);
  }

  // Rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
