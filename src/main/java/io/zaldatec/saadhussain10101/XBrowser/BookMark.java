/*
 * Builds the BookMarks screen as a Kawa-backed App Inventor Form that holds one Label and opens
 * the screen "Screen2D" on BackPressed. run(CallContext) resets the form state. When the runtime
 * flag $Stthis$Mnis$Mnthe$Mnrepl$St is not FALSE, it applies properties and components at once;
 * otherwise it queues them on four lists (events, components, global vars and after-creation
 * thunks). $define then calls run() and replays those queues in a fixed order: register events,
 * create components, fill global vars, force deferred thunks, run property thunks, then initialize
 * each component. Components and event handlers live in formEnvironment under symbol keys, and
 * dispatchEvent and dispatchGenericEvent find handlers there. Each ModuleMethod field calls back
 * into this instance through BookMarkFrame, which uses the method's selector number to pick the
 * target.
 */
package io.zaldatec.saadhussain10101.XBrowser;

import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.EventDispatcher;
import com.google.appinventor.components.runtime.Form;
import com.google.appinventor.components.runtime.HandlesEventDispatching;
import com.google.appinventor.components.runtime.Label;
import com.google.appinventor.components.runtime.errors.PermissionException;
import com.google.appinventor.components.runtime.errors.YailRuntimeError;
import com.google.appinventor.components.runtime.util.RetValManager;
import com.google.appinventor.components.runtime.util.RuntimeErrorAlert;
import com.google.youngandroid.runtime;

import gnu.expr.Language;
import gnu.expr.ModuleBody;
import gnu.expr.ModuleInfo;
import gnu.expr.ModuleMethod;
import gnu.kawa.functions.Format;
import gnu.kawa.functions.GetNamedPart;
import gnu.kawa.functions.IsEqual;
import gnu.kawa.reflect.Invoke;
import gnu.kawa.reflect.SlotGet;
import gnu.kawa.reflect.SlotSet;
import gnu.lists.Consumer;
import gnu.lists.FString;
import gnu.lists.LList;
import gnu.lists.Pair;
import gnu.lists.PairWithPosition;
import gnu.lists.VoidConsumer;
import gnu.mapping.CallContext;
import gnu.mapping.Environment;
import gnu.mapping.SimpleSymbol;
import gnu.mapping.Symbol;
import gnu.mapping.Values;
import gnu.math.IntNum;

import kawa.lang.Promise;
import kawa.lib.lists;
import kawa.lib.misc;
import kawa.lib.strings;
import kawa.standard.Scheme;

public class BookMark
   extends Form
   implements Runnable
{
  /**
   * Symbols and values used by the property setters, the queues and the dispatch code; the static
   * initializer below builds each one once.
   */
  static final SimpleSymbol LOOKUP_HANDLER;
  static final SimpleSymbol DISPATCH_GENERIC_EVENT;
  static final SimpleSymbol DISPATCH_EVENT;
  static final SimpleSymbol SEND_ERROR;
  static final SimpleSymbol ADD_TO_FORM_DO_AFTER_CREATION;
  static final SimpleSymbol ADD_TO_GLOBAL_VARS;
  static final SimpleSymbol ADD_TO_COMPONENTS;
  static final SimpleSymbol ADD_TO_EVENTS;
  static final SimpleSymbol ADD_TO_GLOBAL_VAR_ENVIRONMENT;
  static final SimpleSymbol IS_BOUND_IN_FORM_ENVIRONMENT;
  static final SimpleSymbol LOOKUP_IN_FORM_ENVIRONMENT;
  static final SimpleSymbol ADD_TO_FORM_ENVIRONMENT;
  static final SimpleSymbol ANDROID_LOG_FORM;
  static final SimpleSymbol GET_SIMPLE_NAME;
  static final FString LABEL_CLASS_NAME;
  static final SimpleSymbol TEXT;
  static final SimpleSymbol LABEL1;
  static final FString LABEL_CLASS_NAME_REPL;
  static final SimpleSymbol BACK_PRESSED;
  static final SimpleSymbol BACK_PRESSED_HANDLER;
  static final SimpleSymbol TEXT_TYPE;
  static final PairWithPosition OPEN_ANOTHER_SCREEN_ARG_TYPES;
  static final SimpleSymbol TITLE;
  static final SimpleSymbol SPLASH_ENABLED;
  static final SimpleSymbol SHOW_OPTIONS_MENU;
  static final SimpleSymbol RECEIVE_SHARED_TEXT;
  static final SimpleSymbol BOOLEAN_TYPE;
  static final SimpleSymbol RTL_SUPPORT;
  static final SimpleSymbol APP_NAME;
  static final SimpleSymbol APP_ID;
  static final IntNum ALIGN_VERTICAL_VALUE;
  static final SimpleSymbol ALIGN_VERTICAL;
  static final SimpleSymbol NUMBER_TYPE;
  static final IntNum ALIGN_HORIZONTAL_VALUE;
  static final SimpleSymbol ALIGN_HORIZONTAL;
  static final SimpleSymbol THE_NULL_VALUE;
  static final SimpleSymbol GET_MESSAGE;
  static final SimpleSymbol FORM_NAME;
  /**
   * Cleared to null at the start of run(CallContext) and set to this in $define only after run()
   * has finished, so it stays null while the queues are being built.
   */
  public static BookMark BookMark;
  /**
   * These four thunks are static but bound to a frame, so each constructed BookMark replaces them
   * with thunks that call into its own frame.
   */
  static ModuleMethod nullValueThunk = null;
  static ModuleMethod setFormPropertiesThunk = null;
  static ModuleMethod setLabel1TextReplThunk = null;
  static ModuleMethod setLabel1TextThunk = null;
  public Boolean debugForm;
  public Label Label1;
  /**
   * componentsToCreate, eventsToRegister, formDoAfterCreation and globalVarsToCreate are built by
   * consing onto the front, so they hold the newest entry first; $define reverses them so that
   * items are processed in the order they were added.
   */
  public LList componentsToCreate;
  public LList eventsToRegister;
  public LList formDoAfterCreation;
  /**
   * Stays null until run(CallContext) creates it; the two-argument lookupInFormEnvironment allows
   * for that, but addToFormEnvironment and isBoundInFormEnvironment do not.
   */
  public Environment formEnvironment;
  public Symbol formNameSymbol;
  public Environment globalVarEnvironment;
  public LList globalVarsToCreate;
  /**
   * Scheme-callable wrappers for this form's methods; the selector number given in the constructor
   * decides which BookMarkFrame switch case each one reaches.
   */
  public final ModuleMethod addToComponentsProc;
  public final ModuleMethod addToEventsProc;
  public final ModuleMethod addToFormDoAfterCreationProc;
  public final ModuleMethod addToFormEnvironmentProc;
  public final ModuleMethod addToGlobalVarEnvironmentProc;
  public final ModuleMethod addToGlobalVarsProc;
  public final ModuleMethod androidLogFormProc;
  public final ModuleMethod bookMarkBackPressedProc;
  public final ModuleMethod defineProc;
  public final ModuleMethod dispatchEvent;
  public final ModuleMethod dispatchGenericEvent;
  public final ModuleMethod getSimpleNameProc;
  public final ModuleMethod isBoundInFormEnvironmentProc;
  public final ModuleMethod lookupHandlerProc;
  public final ModuleMethod lookupInFormEnvironmentProc;
  public final ModuleMethod processExceptionProc;
  public final ModuleMethod sendErrorProc;

  static
  {
    try
    {
      LOOKUP_HANDLER = (SimpleSymbol) new SimpleSymbol("lookup-handler").readResolve();
      DISPATCH_GENERIC_EVENT = (SimpleSymbol) new SimpleSymbol("dispatchGenericEvent").readResolve();
      DISPATCH_EVENT = (SimpleSymbol) new SimpleSymbol("dispatchEvent").readResolve();
      SEND_ERROR = (SimpleSymbol) new SimpleSymbol("send-error").readResolve();
      ADD_TO_FORM_DO_AFTER_CREATION = (SimpleSymbol) new SimpleSymbol("add-to-form-do-after-creation").readResolve();
      ADD_TO_GLOBAL_VARS = (SimpleSymbol) new SimpleSymbol("add-to-global-vars").readResolve();
      ADD_TO_COMPONENTS = (SimpleSymbol) new SimpleSymbol("add-to-components").readResolve();
      ADD_TO_EVENTS = (SimpleSymbol) new SimpleSymbol("add-to-events").readResolve();
      ADD_TO_GLOBAL_VAR_ENVIRONMENT = (SimpleSymbol) new SimpleSymbol("add-to-global-var-environment").readResolve();
      IS_BOUND_IN_FORM_ENVIRONMENT = (SimpleSymbol) new SimpleSymbol("is-bound-in-form-environment").readResolve();
      LOOKUP_IN_FORM_ENVIRONMENT = (SimpleSymbol) new SimpleSymbol("lookup-in-form-environment").readResolve();
      ADD_TO_FORM_ENVIRONMENT = (SimpleSymbol) new SimpleSymbol("add-to-form-environment").readResolve();
      ANDROID_LOG_FORM = (SimpleSymbol) new SimpleSymbol("android-log-form").readResolve();
      GET_SIMPLE_NAME = (SimpleSymbol) new SimpleSymbol("get-simple-name").readResolve();
      LABEL_CLASS_NAME = new FString("com.google.appinventor.components.runtime.Label");
      TEXT = (SimpleSymbol) new SimpleSymbol("Text").readResolve();
      LABEL1 = (SimpleSymbol) new SimpleSymbol("Label1").readResolve();
      LABEL_CLASS_NAME_REPL = new FString("com.google.appinventor.components.runtime.Label");
      BACK_PRESSED = (SimpleSymbol) new SimpleSymbol("BackPressed").readResolve();
      BACK_PRESSED_HANDLER = (SimpleSymbol) new SimpleSymbol("BookMark$BackPressed").readResolve();
      TEXT_TYPE = (SimpleSymbol) new SimpleSymbol("text").readResolve();
      // A one-element list (text) giving the argument type for the open-another-screen primitive
      // in bookMarkBackPressed; PairWithPosition also records a file name and position with the
      // list.
      OPEN_ANOTHER_SCREEN_ARG_TYPES = PairWithPosition.make(TEXT_TYPE, LList.Empty,
          "/tmp/1612372714779_0.10433577717793918-0/youngandroidproject/../src/io/zaldatec/exampleuser/XBrowser/BookMark.yail",
          90191);
      TITLE = (SimpleSymbol) new SimpleSymbol("Title").readResolve();
      SPLASH_ENABLED = (SimpleSymbol) new SimpleSymbol("SplashEnabled").readResolve();
      SHOW_OPTIONS_MENU = (SimpleSymbol) new SimpleSymbol("ShowOptionsMenu").readResolve();
      RECEIVE_SHARED_TEXT = (SimpleSymbol) new SimpleSymbol("ReceiveSharedText").readResolve();
      BOOLEAN_TYPE = (SimpleSymbol) new SimpleSymbol("boolean").readResolve();
      RTL_SUPPORT = (SimpleSymbol) new SimpleSymbol("RTLSupport").readResolve();
      APP_NAME = (SimpleSymbol) new SimpleSymbol("AppName").readResolve();
      APP_ID = (SimpleSymbol) new SimpleSymbol("AppId").readResolve();
      ALIGN_VERTICAL_VALUE = IntNum.make(2);
      ALIGN_VERTICAL = (SimpleSymbol) new SimpleSymbol("AlignVertical").readResolve();
      NUMBER_TYPE = (SimpleSymbol) new SimpleSymbol("number").readResolve();
      ALIGN_HORIZONTAL_VALUE = IntNum.make(3);
      ALIGN_HORIZONTAL = (SimpleSymbol) new SimpleSymbol("AlignHorizontal").readResolve();
      THE_NULL_VALUE = (SimpleSymbol) new SimpleSymbol("*the-null-value*").readResolve();
      GET_MESSAGE = (SimpleSymbol) new SimpleSymbol("getMessage").readResolve();
      FORM_NAME = (SimpleSymbol) new SimpleSymbol("BookMark").readResolve();
    }
    catch (Throwable throwable)
    {
      // Any failure while building the constants leaves class initialization as an unchecked
      // throw.
      throw rethrow(throwable);
    }
  }

  /**
   * Turns each symbol into its string and conses it onto a list, reverses the list back to
   * argument order, applies string-append and interns the result; for example the symbols foo and
   * Bar give the symbol fooBar. Any element that is not a Symbol fails the cast, and the failure
   * is rethrown unchecked.
   */
  public static SimpleSymbol appendSymbols(Object[] symbolArgs)
  {
    try
    {
      LList names = LList.Empty;
      Object list = LList.makeList(symbolArgs, 0);
      while (list != LList.Empty)
      {
        Pair pair = (Pair) list;
        list = pair.getCdr();
        names = Pair.make(misc.symbol$To$String((Symbol) pair.getCar()), names);
      }
      return misc.string$To$Symbol((CharSequence) Scheme.apply.apply2(strings.string$Mnappend, LList.reverseInPlace(names)));
    }
    catch (Throwable throwable)
    {
      throw rethrow(throwable);
    }
  }

  /**
   * The body of nullValueThunk; $define queues that thunk for *the-null-value*, so that global
   * variable is bound to Java null.
   */
  static Object nullValue()
  {
    return null;
  }

  /**
   * Used only when the flag is FALSE: run(CallContext) wraps this in a Promise on
   * formDoAfterCreation, and $define forces it after components and global vars exist. The result
   * is the one from the last setter (Title).
   */
  static Object setFormProperties()
  {
    runtime.setAndCoerceProperty$Ex(FORM_NAME, ALIGN_HORIZONTAL, ALIGN_HORIZONTAL_VALUE, NUMBER_TYPE);
    runtime.setAndCoerceProperty$Ex(FORM_NAME, ALIGN_VERTICAL, ALIGN_VERTICAL_VALUE, NUMBER_TYPE);
    runtime.setAndCoerceProperty$Ex(FORM_NAME, APP_ID, "YOUR_APP_ID", TEXT_TYPE);
    runtime.setAndCoerceProperty$Ex(FORM_NAME, APP_NAME, "XBrowser", TEXT_TYPE);
    runtime.setAndCoerceProperty$Ex(FORM_NAME, RTL_SUPPORT, Boolean.TRUE, BOOLEAN_TYPE);
    runtime.setAndCoerceProperty$Ex(FORM_NAME, RECEIVE_SHARED_TEXT, "none", TEXT_TYPE);
    runtime.setAndCoerceProperty$Ex(FORM_NAME, SHOW_OPTIONS_MENU, Boolean.FALSE, BOOLEAN_TYPE);
    runtime.setAndCoerceProperty$Ex(FORM_NAME, SPLASH_ENABLED, Boolean.FALSE, BOOLEAN_TYPE);
    return runtime.setAndCoerceProperty$Ex(FORM_NAME, TITLE, "BookMarks", TEXT_TYPE);
  }

  /**
   * Property thunk for Label1 when the flag is FALSE; $define calls it from the fourth slot of the
   * queued component entry before initializing the component.
   */
  static Object setLabel1Text()
  {
    return runtime.setAndCoerceProperty$Ex(LABEL1, TEXT, "Comming In next Update", TEXT_TYPE);
  }

  /**
   * Same setter as setLabel1Text, but it is handed to runtime.addComponentWithinRepl when the flag
   * is not FALSE.
   */
  static Object setLabel1TextRepl()
  {
    return runtime.setAndCoerceProperty$Ex(LABEL1, TEXT, "Comming In next Update", TEXT_TYPE);
  }

  /**
   * Gives the runtime class's simple name, for example "Label" for a Label component;
   * dispatchGenericEvent builds handler names from it.
   */
  public String getSimpleName(Object object)
  {
    return object.getClass().getSimpleName();
  }

  /**
   * Empty body, so messages passed here are not written anywhere; callers still format them before
   * the call.
   */
  public void androidLogForm(Object message) {}

  /**
   * Requires run(CallContext) to have created formEnvironment; $define uses this to bind the form
   * itself and each created component by name.
   */
  public void addToFormEnvironment(Symbol name, Object object)
  {
    androidLogForm(Format.formatToString(0, new Object[] { "Adding ~A to env ~A with value ~A", name, this.formEnvironment, object }));
    this.formEnvironment.put(name, object);
  }

  /**
   * The one-argument form defaults to Boolean.FALSE, which is why dispatchGenericEvent and
   * component creation read FALSE as "not bound". A name that is really bound to FALSE cannot be
   * told apart from an unbound one here.
   */
  public Object lookupInFormEnvironment(Symbol name)
  {
    return lookupInFormEnvironment(name, Boolean.FALSE);
  }

  public Object lookupInFormEnvironment(Symbol name, Object defaultValue)
  {
    // Falls back to the default while the environment is not set up yet
    if (this.formEnvironment != null && this.formEnvironment.isBound(name)) {
      return this.formEnvironment.get(name);
    }
    return defaultValue;
  }

  /**
   * Unlike lookupInFormEnvironment, this reads formEnvironment without a null check, so it must
   * only run after run(CallContext).
   */
  public boolean isBoundInFormEnvironment(Symbol name)
  {
    return this.formEnvironment.isBound(name);
  }

  /**
   * $define calls this with the value each queued thunk returns, not with the thunk itself.
   */
  public void addToGlobalVarEnvironment(Symbol name, Object object)
  {
    androidLogForm(Format.formatToString(0, new Object[] { "Adding ~A to env ~A with value ~A", name, this.globalVarEnvironment, object }));
    this.globalVarEnvironment.put(name, object);
  }

  /**
   * Stores a pair (component . event); for example run queues (BookMark . BackPressed), and
   * $define later reads it back with car and cdr.
   */
  public void addToEvents(Object componentName, Object eventName)
  {
    this.eventsToRegister = lists.cons(lists.cons(componentName, eventName), this.eventsToRegister);
  }

  /**
   * Stores the four-element list (container type name thunk) that $define reads with car, cadr,
   * caddr and cadddr. A thunk of FALSE means the component has no property initializer.
   */
  public void addToComponents(Object containerName, Object componentType, Object componentName, Object initThunk)
  {
    this.componentsToCreate = lists.cons(LList.list4(containerName, componentType, componentName, initThunk), this.componentsToCreate);
  }

  /**
   * The thunk is not called here; $define applies it once all components exist.
   */
  public void addToGlobalVars(Object var, Object valThunk)
  {
    this.globalVarsToCreate = lists.cons(LList.list2(var, valThunk), this.globalVarsToCreate);
  }

  /**
   * $define passes each entry to misc.force, so run queues a Promise here rather than a bare
   * procedure.
   */
  public void addToFormDoAfterCreation(Object thunk)
  {
    this.formDoAfterCreation = lists.cons(thunk, this.formDoAfterCreation);
  }

  public void sendError(Object error)
  {
    // A null error is passed on as null; anything else is sent as its string form.
    RetValManager.sendError(error == null ? null : error.toString());
  }

  public void processException(Object ex)
  {
    try
    {
      // Calls getMessage through Kawa's named-part lookup, so the message can come from any object
      // with that method, not only a Java Throwable. A failure in that call is rethrown unchecked.
      Object message = Scheme.applyToArgs.apply1(GetNamedPart.getNamedPart.apply2(ex, GET_MESSAGE));
      // The alert shows the YailRuntimeError's own error type, or "Runtime Error" for anything
      // else, together with "End Application" as its last argument.
      RuntimeErrorAlert.alert(this,
          message == null ? null : message.toString(),
          ex instanceof YailRuntimeError ? ((YailRuntimeError) ex).getErrorType() : "Runtime Error",
          "End Application");
    }
    catch (Throwable throwable)
    {
      throw rethrow(throwable);
    }
  }

  /**
   * Returns true only when the registered name is bound to this exact component object and its
   * handler runs without throwing.
   */
  @Override
  public boolean dispatchEvent(Component componentObject, String registeredComponentName, String eventName, Object[] args)
  {
    SimpleSymbol registeredObject = misc.string$To$Symbol(registeredComponentName);
    if (isBoundInFormEnvironment(registeredObject))
    {
      // This is an identity check: if the name is bound to another object, the result is false and
      // the delegation stays registered.
      if (lookupInFormEnvironment(registeredObject) != componentObject) {
        return false;
      }
      Object handler = lookupHandler(registeredComponentName, eventName);
      try
      {
        // The handler gets the event arguments as a Scheme list, so the zero-argument BackPressed
        // handler expects an empty array.
        Scheme.apply.apply2(handler, LList.makeList(args, 0));
        return true;
      }
      catch (PermissionException exception)
      {
        exception.printStackTrace();
        // A PermissionNeeded event raised by the form itself goes to the error alert. Any other
        // permission failure is reported to PermissionDenied with the component, the event name
        // and the missing permission.
        if (this == componentObject && IsEqual.apply(eventName, "PermissionNeeded")) {
          processException(exception);
        } else {
          PermissionDenied(componentObject, eventName, exception.getPermissionNeeded());
        }
        return false;
      }
      catch (Throwable exception)
      {
        androidLogForm(exception.getMessage());
        exception.printStackTrace();
        processException(exception);
        return false;
      }
    }
    // The name is not bound in this form, so delegation for this component and event pair is
    // removed and later events of that kind are not routed here.
    EventDispatcher.unregisterEventForDelegation(this, registeredComponentName, eventName);
    return false;
  }

  @Override
  public void dispatchGenericEvent(Component componentObject, String eventName, boolean notAlreadyHandled, Object[] args)
  {
    // Builds the handler name "any$<simple class name>$<event>"; for example a Label raising Click
    // is looked up as any$Label$Click.
    SimpleSymbol handlerSymbol = misc.string$To$Symbol(strings.stringAppend(new Object[] { "any$", getSimpleName(componentObject), "$", eventName }));
    Object handler = lookupInFormEnvironment(handlerSymbol);
    // FALSE from the lookup means no generic handler is defined, so the event is ignored without
    // error.
    if (handler == Boolean.FALSE) {
      return;
    }
    try
    {
      // The arguments are the component first, then notAlreadyHandled as a Boolean, then the
      // event's own arguments.
      Scheme.apply.apply2(handler, lists.cons(componentObject,
          lists.cons(notAlreadyHandled ? Boolean.TRUE : Boolean.FALSE, LList.makeList(args, 0))));
    }
    catch (PermissionException exception)
    {
      exception.printStackTrace();
      if (this == componentObject && IsEqual.apply(eventName, "PermissionNeeded")) {
        processException(exception);
      } else {
        PermissionDenied(componentObject, eventName, exception.getPermissionNeeded());
      }
    }
    catch (Throwable exception)
    {
      androidLogForm(exception.getMessage());
      exception.printStackTrace();
      processException(exception);
    }
  }

  public Object lookupHandler(Object componentName, Object eventName)
  {
    // Null names are passed on as null. The symbol built here must match the key that run uses for
    // the BackPressed handler, BookMark$BackPressed.
    return lookupInFormEnvironment(misc.string$To$Symbol(EventDispatcher.makeFullEventName(
        componentName == null ? null : componentName.toString(),
        eventName == null ? null : eventName.toString())));
  }

  public Object bookMarkBackPressed() throws Throwable
  {
    // Makes this the current form before the primitive runs, so that the screen opens from this
    // form.
    runtime.setThisForm();
    return runtime.callYailPrimitive(runtime.open$Mnanother$Mnscreen, LList.list1("Screen2D"), OPEN_ANOTHER_SCREEN_ARG_TYPES, "open another screen");
  }

  /**
   * The steps must stay in this order: the form must be bound under its own name before the
   * component loop, because Label1's container is looked up by that name. Properties can only be
   * set on components that already exist, and initialize is called last.
   */
  @Override
  public void $define()
  {
    try
    {
      Language.setDefaults(Scheme.getInstance());
      try
      {
        // A failure while building the queues is reported with an alert, but definition then
        // continues with whatever was queued.
        run();
      }
      catch (Exception exception)
      {
        androidLogForm(exception.getMessage());
        processException(exception);
      }
      BookMark = this;
      addToFormEnvironment(FORM_NAME, this);
      // Each queued pair is registered with EventDispatcher, so those events reach dispatchEvent
      // on this form.
      for (Object events = this.eventsToRegister; events != LList.Empty; events = ((Pair) events).getCdr())
      {
        Object eventInfo = ((Pair) events).getCar();
        Object componentName = lists.car.apply1(eventInfo);
        Object eventName = lists.cdr.apply1(eventInfo);
        EventDispatcher.registerEventForDelegation(this,
            componentName == null ? null : componentName.toString(),
            eventName == null ? null : eventName.toString());
      }
      try
      {
        // The list is reversed once and reused by all three component loops, so creation, property
        // setting and initialize all follow the order of addToComponents.
        LList components = lists.reverse(this.componentsToCreate);
        // Queued after run(), so after reversal this global var is created after any that run
        // queued.
        addToGlobalVars(THE_NULL_VALUE, nullValueThunk);
        // Create every component and register it in the form environment
        for (Object list = components; list != LList.Empty; list = ((Pair) list).getCdr())
        {
          Object componentInfo = ((Pair) list).getCar();
          Object componentName = lists.caddr.apply1(componentInfo);
          Object componentType = lists.cadr.apply1(componentInfo);
          // An unbound container name looks up as FALSE, and that FALSE is passed to the
          // component's constructor.
          Object componentContainer = lookupInFormEnvironment((Symbol) lists.car.apply1(componentInfo));
          Object componentObject = Invoke.make.apply2(componentType, componentContainer);
          // The new object is stored in the field with the component's name (for example Label1)
          // and is also bound in formEnvironment.
          SlotSet.set$Mnfield$Ex.apply3(this, componentName, componentObject);
          addToFormEnvironment((Symbol) componentName, componentObject);
        }
        for (Object list = lists.reverse(this.globalVarsToCreate); list != LList.Empty; list = ((Pair) list).getCdr())
        {
          Object varVal = ((Pair) list).getCar();
          Object var = lists.car.apply1(varVal);
          Object valThunk = lists.cadr.apply1(varVal);
          addToGlobalVarEnvironment((Symbol) var, Scheme.applyToArgs.apply1(valThunk));
        }
        for (Object list = lists.reverse(this.formDoAfterCreation); list != LList.Empty; list = ((Pair) list).getCdr())
        {
          // Forced in the order they were added; the setFormProperties Promise runs here when the
          // flag is FALSE.
          misc.force(((Pair) list).getCar());
        }
        // Run the property initializers of each component
        for (Object list = components; list != LList.Empty; list = ((Pair) list).getCdr())
        {
          Object componentInfo = ((Pair) list).getCar();
          Object initThunk = lists.cadddr.apply1(componentInfo);
          // FALSE in the thunk slot means there is nothing to apply.
          if (initThunk != Boolean.FALSE) {
            Scheme.applyToArgs.apply1(initThunk);
          }
        }
        for (Object list = components; list != LList.Empty; list = ((Pair) list).getCdr())
        {
          Object componentInfo = ((Pair) list).getCar();
          Object componentName = lists.caddr.apply1(componentInfo);
          // The component is read back from its named field, so this initializes the same object
          // that the loops above stored and configured.
          callInitialize(SlotGet.field.apply2(this, componentName));
        }
      }
      catch (YailRuntimeError exception)
      {
        // Only YailRuntimeError is shown as an alert here; any other throwable reaches the outer
        // catch and is rethrown unchecked.
        processException(exception);
      }
    }
    catch (Throwable throwable)
    {
      throw rethrow(throwable);
    }
  }

  public final void run(CallContext context)
  {
    // Values written for the property and component calls go to this consumer; when run() is the
    // caller it is VoidConsumer, so those values are discarded.
    Consumer result = context.consumer;
    runtime.$instance.run();
    this.debugForm = Boolean.FALSE;
    // Creates fresh environments named after the form and after the form plus "-global-vars",
    // which replaces any bindings from an earlier run.
    this.formEnvironment = Environment.make(misc.symbol$To$String(FORM_NAME));
    FString globalVarsName = strings.stringAppend(new Object[] { misc.symbol$To$String(FORM_NAME), "-global-vars" });
    this.globalVarEnvironment = Environment.make(globalVarsName == null ? null : globalVarsName.toString());
    BookMark = null;
    this.formNameSymbol = FORM_NAME;
    this.eventsToRegister = LList.Empty;
    this.componentsToCreate = LList.Empty;
    this.globalVarsToCreate = LList.Empty;
    this.formDoAfterCreation = LList.Empty;
    runtime.$instance.run();
    // The flag decides the path: when it is not FALSE, the properties are set immediately;
    // otherwise they are deferred through a Promise that $define forces.
    if (runtime.$Stthis$Mnis$Mnthe$Mnrepl$St != Boolean.FALSE)
    {
      runtime.setAndCoerceProperty$Ex(FORM_NAME, ALIGN_HORIZONTAL, ALIGN_HORIZONTAL_VALUE, NUMBER_TYPE);
      runtime.setAndCoerceProperty$Ex(FORM_NAME, ALIGN_VERTICAL, ALIGN_VERTICAL_VALUE, NUMBER_TYPE);
      runtime.setAndCoerceProperty$Ex(FORM_NAME, APP_ID, "YOUR_APP_ID", TEXT_TYPE);
      runtime.setAndCoerceProperty$Ex(FORM_NAME, APP_NAME, "XBrowser", TEXT_TYPE);
      runtime.setAndCoerceProperty$Ex(FORM_NAME, RTL_SUPPORT, Boolean.TRUE, BOOLEAN_TYPE);
      runtime.setAndCoerceProperty$Ex(FORM_NAME, RECEIVE_SHARED_TEXT, "none", TEXT_TYPE);
      runtime.setAndCoerceProperty$Ex(FORM_NAME, SHOW_OPTIONS_MENU, Boolean.FALSE, BOOLEAN_TYPE);
      runtime.setAndCoerceProperty$Ex(FORM_NAME, SPLASH_ENABLED, Boolean.FALSE, BOOLEAN_TYPE);
      Values.writeValues(runtime.setAndCoerceProperty$Ex(FORM_NAME, TITLE, "BookMarks", TEXT_TYPE), result);
    }
    else
    {
      addToFormDoAfterCreation(new Promise(setFormPropertiesThunk));
    }
    if (runtime.$Stthis$Mnis$Mnthe$Mnrepl$St != Boolean.FALSE) {
      // In both branches the BackPressed handler is bound under BookMark$BackPressed. When the
      // flag is not FALSE the binding goes into the runtime's current form environment; otherwise
      // it goes into this form's own environment.
      runtime.addToCurrentFormEnvironment(BACK_PRESSED_HANDLER, this.bookMarkBackPressedProc);
    } else {
      addToFormEnvironment(BACK_PRESSED_HANDLER, this.bookMarkBackPressedProc);
    }
    if (runtime.$Stthis$Mnis$Mnthe$Mnrepl$St != Boolean.FALSE) {
      // When the flag is not FALSE, the event is registered against the runtime's current form
      // right away; otherwise it waits in eventsToRegister for $define.
      EventDispatcher.registerEventForDelegation((HandlesEventDispatching) runtime.$Stthis$Mnform$St, "BookMark", "BackPressed");
    } else {
      addToEvents(FORM_NAME, BACK_PRESSED);
    }
    // When the flag is FALSE, Label1 stays null until the component loop in $define sets the
    // field.
    this.Label1 = null;
    if (runtime.$Stthis$Mnis$Mnthe$Mnrepl$St != Boolean.FALSE) {
      Values.writeValues(runtime.addComponentWithinRepl(FORM_NAME, LABEL_CLASS_NAME_REPL, LABEL1, setLabel1TextReplThunk), result);
    } else {
      addToComponents(FORM_NAME, LABEL_CLASS_NAME, LABEL1, setLabel1TextThunk);
    }
    runtime.initRuntime();
  }

  @Override
  public void run()
  {
    // Replaces the context's consumer with VoidConsumer while run(context) executes, then passes
    // the saved consumer and any caught error to ModuleBody.runCleanup.
    CallContext context = CallContext.getInstance();
    Consumer consumer = context.consumer;
    context.consumer = VoidConsumer.instance;
    Throwable error;
    try
    {
      run(context);
      error = null;
    }
    catch (Throwable throwable)
    {
      error = throwable;
    }
    ModuleBody.runCleanup(context, error, consumer);
  }

  public BookMark()
  {
    // The frame needs this form in its form field before any ModuleMethod below is called, since
    // every frame case that reaches an instance method uses it.
    ModuleInfo.register(this);
    BookMarkFrame frame = new BookMarkFrame();
    frame.form = this;
    // The selector numbers here must match the case labels in BookMarkFrame's match and apply
    // switches; changing one without the other routes calls to the wrong method.
    this.getSimpleNameProc = new ModuleMethod(frame, 1, GET_SIMPLE_NAME, 4097);
    this.androidLogFormProc = new ModuleMethod(frame, 2, ANDROID_LOG_FORM, 4097);
    this.addToFormEnvironmentProc = new ModuleMethod(frame, 3, ADD_TO_FORM_ENVIRONMENT, 8194);
    this.lookupInFormEnvironmentProc = new ModuleMethod(frame, 4, LOOKUP_IN_FORM_ENVIRONMENT, 8193);
    this.isBoundInFormEnvironmentProc = new ModuleMethod(frame, 6, IS_BOUND_IN_FORM_ENVIRONMENT, 4097);
    this.addToGlobalVarEnvironmentProc = new ModuleMethod(frame, 7, ADD_TO_GLOBAL_VAR_ENVIRONMENT, 8194);
    this.addToEventsProc = new ModuleMethod(frame, 8, ADD_TO_EVENTS, 8194);
    this.addToComponentsProc = new ModuleMethod(frame, 9, ADD_TO_COMPONENTS, 16388);
    this.addToGlobalVarsProc = new ModuleMethod(frame, 10, ADD_TO_GLOBAL_VARS, 8194);
    this.addToFormDoAfterCreationProc = new ModuleMethod(frame, 11, ADD_TO_FORM_DO_AFTER_CREATION, 4097);
    this.sendErrorProc = new ModuleMethod(frame, 12, SEND_ERROR, 4097);
    this.processExceptionProc = new ModuleMethod(frame, 13, "process-exception", 4097);
    this.dispatchEvent = new ModuleMethod(frame, 14, DISPATCH_EVENT, 16388);
    this.dispatchGenericEvent = new ModuleMethod(frame, 15, DISPATCH_GENERIC_EVENT, 16388);
    this.lookupHandlerProc = new ModuleMethod(frame, 16, LOOKUP_HANDLER, 8194);
    nullValueThunk = new ModuleMethod(frame, 17, null, 0);
    nullValueThunk.setProperty("source-location", "/tmp/runtime1485339633757763542.scm:615");
    this.defineProc = new ModuleMethod(frame, 18, "$define", 0);
    setFormPropertiesThunk = new ModuleMethod(frame, 19, null, 0);
    this.bookMarkBackPressedProc = new ModuleMethod(frame, 20, BACK_PRESSED_HANDLER, 0);
    setLabel1TextReplThunk = new ModuleMethod(frame, 21, null, 0);
    setLabel1TextThunk = new ModuleMethod(frame, 22, null, 0);
  }

  // Rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // The declared RuntimeException return type lets callers write throw rethrow(t); the method
    // itself always throws and never returns.
    throw (T) thrown;
  }
}
