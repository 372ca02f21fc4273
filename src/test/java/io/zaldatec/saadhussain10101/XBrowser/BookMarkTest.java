/*
 * Drives the BookMark screen under Robolectric and checks how it builds its layout, how it turns
 * Back into a switch to Screen2D, how it routes component events to handlers, how it reports
 * handler errors, how it rebuilds itself on a live form in REPL mode, and how its Scheme
 * procedures check their arguments. Each test gets a fresh activity from start(). A test injects a
 * handler by binding a recording Procedure under a component$event symbol in the form environment.
 * For component events it also registers that pair with EventDispatcher, whose registry is static
 * and keyed by form. The REPL flag in runtime is a static global, so the one test that sets it
 * restores it.
 */
package io.zaldatec.saadhussain10101.XBrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.appinventor.components.runtime.EventDispatcher;
import com.google.appinventor.components.runtime.Label;
import com.google.appinventor.components.runtime.errors.PermissionException;
import com.google.appinventor.components.runtime.errors.YailRuntimeError;
import com.google.youngandroid.runtime;

import gnu.mapping.CallContext;
import gnu.mapping.Procedure;
import gnu.mapping.SimpleSymbol;
import gnu.mapping.WrongType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kawa.lib.misc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookMarkTest
{
  /**
   * Must equal the app's package name, because switchForm builds the started class name from
   * getPackageName() plus the screen name.
   */
  private static final String PACKAGE = "io.zaldatec.saadhussain10101.XBrowser";

  private static BookMark start()
  {
    // setup() runs create, start and resume, so Form.onCreate has already set the layout and run
    // $define when the screen comes back.
    return Robolectric.buildActivity(BookMark.class).setup().get();
  }

  private static SimpleSymbol symbol(String name)
  {
    // Kawa interns symbols, so the same name always gives the same Symbol object; the assertSame
    // checks depend on this.
    return misc.string$To$Symbol(name);
  }

  private static LinearLayout layout(BookMark screen)
  {
    // Form.onCreate sets one LinearLayout as the content, so it is child 0 of the content frame,
    // and each Label's view is one of its children, in creation order.
    return (LinearLayout) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
  }

  private static void pressBack(BookMark screen)
  {
    // Both events are needed. Android's Activity starts tracking Back on the down event and calls
    // onBackPressed only on the up event of a tracked key.
    screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
  }

  /** A procedure that records the arguments of each call, or throws error when it is given. */
  private static Procedure handler(final List<List<Object>> calls, final RuntimeException error)
  {
    return new Procedure()
    {
      @Override
      public Object applyN(Object[] args)
      {
        // The call is recorded before any throw, so calls.size() also counts handlers that failed.
        // A generic any$ handler is expected to receive the component and the notAlreadyHandled
        // flag ahead of the event arguments.
        calls.add(Arrays.asList(args));
        if (error != null) {
          throw error;
        }
        return null;
      }
    };
  }

  private static void assertNextScreen(BookMark screen, String name)
  {
    // getNextStartedActivity removes the intent it returns, so each check sees the next screen
    // started after the previous check. If nothing was started it returns null and this line
    // fails.
    assertEquals(PACKAGE + "." + name, shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
  }

  private static void assertErrorDialog(String title, String message)
  {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(title, shadowOf(dialog).getTitle().toString());
    assertEquals(message, shadowOf(dialog).getMessage().toString());
    // This is the neutral button, which RuntimeErrorAlert wires to finish the activity.
    assertEquals("End Application", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
  }

  @Test
  public void startingTheScreenBuildsIt()
  {
    BookMark screen = start();
    assertEquals("BookMarks", screen.getTitle().toString());
    LinearLayout layout = layout(screen);
    assertEquals(Gravity.CENTER, layout.getGravity());
    assertEquals("Comming In next Update", ((TextView) layout.getChildAt(0)).getText().toString());
    // $define must bind the same Label object both to the field and to its symbol in the form
    // environment.
    assertSame(screen.Label1, screen.lookupInFormEnvironment(symbol("Label1")));
    assertEquals("YOUR_APP_ID", screen.AppId());
    assertEquals("XBrowser", screen.AppName());
    assertTrue(screen.RTLSupport());
    assertEquals("none", screen.ReceiveSharedText());
    assertFalse(screen.ShowOptionsMenu() || screen.SplashEnabled());
    // No dialog at all means $define never reached the error path.
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
  }

  @Test
  public void backOpensScreen2D()
  {
    BookMark screen = start();
    pressBack(screen);
    assertNextScreen(screen, "Screen2D");
    // Back opens Screen2D without finishing the screen, so BookMark's BackPressed handler must
    // report the event as handled; otherwise Form.onBackPressed would call super.
    assertFalse(screen.isFinishing());
  }

  @Test
  public void eventsReachOnlyHandlersOfTheBoundComponent()
  {
    BookMark screen = start();
    List<List<Object>> calls = new ArrayList<>();
    List<List<Object>> genericCalls = new ArrayList<>();
    screen.addToFormEnvironment(symbol("Label1$Click"), handler(calls, null));
    // The generic handler needs no registration, because EventDispatcher calls
    // dispatchGenericEvent for every event it fires.
    screen.addToFormEnvironment(symbol("any$Label$Click"), handler(genericCalls, null));
    EventDispatcher.registerEventForDelegation(screen, "Label1", "Click");
    Label other = new Label(screen);

    // Trace: the registry holds (Label1, Click), so form.dispatchEvent(other, "Label1", ...) runs.
    // It gives false because other is not the object bound to Label1, and the generic handler then
    // gets (other, true, "x").
    assertFalse(EventDispatcher.dispatchEvent(screen, other, "Click", "x"));
    // This time the component matches, so the specific handler gets ("y") and the generic handler
    // is told the event was handled.
    assertTrue(EventDispatcher.dispatchEvent(screen, screen.Label1, "Click", "y"));
    assertEquals(Arrays.asList(Arrays.asList("y")), calls);
    assertEquals(Arrays.asList(Arrays.asList(other, true, "x"), Arrays.asList(screen.Label1, false, "y")), genericCalls);

    // A registered name that is not bound loses its delegation.
    screen.addToFormEnvironment(symbol("Button1$Touch"), handler(calls, null));
    EventDispatcher.registerEventForDelegation(screen, "Button1", "Touch");
    assertFalse(EventDispatcher.dispatchEvent(screen, other, "Touch"));
    screen.addToFormEnvironment(symbol("Button1"), other);
    // Button1 is now bound to other, yet the dispatch still gives false and calls holds only the
    // Click from above. The pair was therefore dropped by the first dispatch, not just skipped.
    assertFalse(EventDispatcher.dispatchEvent(screen, other, "Touch"));
    assertEquals(1, calls.size());
  }

  @Test
  public void handlerErrorsAreReported()
  {
    BookMark screen = start();
    List<List<Object>> calls = new ArrayList<>();
    // A plain exception thrown from a handler shows as "Runtime Error" with the exception's
    // message.
    screen.addToFormEnvironment(symbol("BookMark$BackPressed"), handler(calls, new RuntimeException("boom")));
    pressBack(screen);
    assertErrorDialog("Runtime Error", "boom");

    // A YailRuntimeError uses its error type as the dialog title.
    screen.addToFormEnvironment(symbol("BookMark$BackPressed"), handler(calls, new YailRuntimeError("bad index", "Index Error")));
    pressBack(screen);
    assertErrorDialog("Index Error", "bad index");

    screen.addToFormEnvironment(symbol("Label1$Click"), handler(calls, new PermissionException("android.permission.CAMERA")));
    // Registering a pair twice is harmless: the registry is a set, so the handler still runs once
    // per dispatch.
    EventDispatcher.registerEventForDelegation(screen, "Label1", "Click");
    EventDispatcher.dispatchEvent(screen, screen.Label1, "Click");
    // A PermissionException from a component event goes to PermissionDenied, which shows a toast
    // naming the event and the permission instead of a dialog.
    assertEquals("Click needs the permission android.permission.CAMERA", ShadowToast.getTextOfLatestToast());

    screen.addToFormEnvironment(symbol("BookMark$PermissionNeeded"), handler(calls, new PermissionException("android.permission.CAMERA")));
    EventDispatcher.registerEventForDelegation(screen, "BookMark", "PermissionNeeded");
    EventDispatcher.dispatchEvent(screen, screen, "PermissionNeeded");
    // Raised from the screen's own event, the same exception becomes a runtime error whose message
    // is PermissionException's text built from the permission name.
    assertErrorDialog("Runtime Error", "The permission android.permission.CAMERA is needed");

    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
    assertTrue(screen.isFinishing());
    // Two Back presses, one Click and one PermissionNeeded make four calls, each recorded before
    // it threw.
    assertEquals(4, calls.size());

    screen.sendError("lost");
    assertEquals("lost", ShadowLog.getLogsForTag("RetValManager").get(0).msg);
  }

  @Test
  public void replAppliesTheScreenToTheLiveForm()
  {
    BookMark live = start();
    Label before = live.Label1;
    // The title is cleared so that its return shows run set it again on the live form.
    live.setTitle("");
    List<Object> results = new ArrayList<>();
    CallContext context = CallContext.getInstance();
    // Whatever the REPL run produces goes to the context's consumer and is collected here.
    context.consumer = results::add;
    // Android never creates this instance. In REPL mode its run must apply the screen's
    // definitions to *this-form*, the live form, rather than to itself.
    BookMark repl = new BookMark();
    // The flag is static and is reset in finally; left TRUE, it would put every later test in REPL
    // mode.
    runtime.$Stthis$Mnis$Mnthe$Mnrepl$St = Boolean.TRUE;
    runtime.$Stthis$Mnform$St = live;
    try
    {
      repl.run(context);
    }
    finally
    {
      runtime.$Stthis$Mnis$Mnthe$Mnrepl$St = Boolean.FALSE;
    }
    assertEquals("BookMarks", live.getTitle().toString());
    // addComponentWithinRepl made a new Label and replaced the form's field with it.
    assertTrue(before != live.Label1);
    assertEquals(Arrays.asList(live.Label1), results);
    assertSame(live.Label1, live.lookupInFormEnvironment(symbol("Label1")));
    // The new label's view is child 1, after the one onCreate's $define added, because a Label
    // adds itself to its form's layout.
    assertEquals("Comming In next Update", ((TextView) layout(live).getChildAt(1)).getText().toString());
    // Handlers defined by the REPL instance become the live form's handlers.
    assertSame(repl.bookMarkBackPressedProc, live.lookupHandler("BookMark", "BackPressed"));
    pressBack(live);
    assertNextScreen(live, "Screen2D");
  }

  @Test
  public void proceduresCheckTheirArguments() throws Throwable
  {
    BookMark screen = start();
    assertSame(screen, screen.lookupInFormEnvironmentProc.apply1(symbol("BookMark")));
    // For an unbound name, the second argument comes back as the default.
    assertEquals("none", screen.lookupInFormEnvironmentProc.apply2(symbol("Button9"), "none"));
    assertEquals(Boolean.TRUE, screen.isBoundInFormEnvironmentProc.apply1(symbol("Label1")));
    assertSame(screen.bookMarkBackPressedProc, screen.lookupHandlerProc.apply2("BookMark", "BackPressed"));
    assertEquals("Label", screen.getSimpleNameProc.apply1(screen.Label1));
    // apply4 passes the component, its name, the event and an empty argument array; BackPressed is
    // handled, so the result is TRUE.
    assertEquals(Boolean.TRUE, screen.dispatchEvent.apply4(screen, "BookMark", "BackPressed", new Object[0]));
    assertNextScreen(screen, "Screen2D");
    List<List<Object>> calls = new ArrayList<>();
    screen.addToFormEnvironment(symbol("any$Label$Click"), handler(calls, null));
    // The notAlreadyHandled flag given here reaches the handler as its second recorded argument.
    screen.dispatchGenericEvent.apply4(screen.Label1, "Click", Boolean.FALSE, new Object[] { "z" });
    assertEquals(Arrays.asList(Arrays.asList(screen.Label1, false, "z")), calls);
    screen.processExceptionProc.apply1(new RuntimeException("boom"));
    assertErrorDialog("Runtime Error", "boom");

    // A string where a symbol is required yields a bad-type match code for argument 1, which
    // ModuleMethod turns into WrongType naming that argument and its value.
    WrongType wrong = assertThrows(WrongType.class, () -> screen.lookupInFormEnvironmentProc.apply1("Label1"));
    assertTrue(wrong.getMessage().contains("#1 (Label1) to 'lookup-in-form-environment'"));
    wrong = assertThrows(WrongType.class, () -> screen.dispatchEvent.apply4(screen, screen, "BackPressed", new Object[0]));
    assertTrue(wrong.getMessage().contains("#2 (" + screen + ") to 'dispatchEvent'"));
    // One argument where two are needed gives a negative match code that is not a bad-type code,
    // so ModuleMethod throws IllegalArgumentException.
    assertThrows(IllegalArgumentException.class, () -> screen.lookupHandlerProc.apply1("BookMark"));
  }

  @Test
  public void appendSymbolsJoinsNamesInOrder()
  {
    // Names are joined in order, so "a" and "bc" give the interned symbol abc.
    assertSame(symbol("abc"), BookMark.appendSymbols(new Object[] { symbol("a"), symbol("bc") }));
    // Every element must be a symbol; a string among them fails on the cast.
    assertThrows(ClassCastException.class, () -> BookMark.appendSymbols(new Object[] { symbol("a"), "b" }));
  }
}
