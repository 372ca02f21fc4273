// Stand-in for App Inventor's Form: the activity behind a screen. When Android creates it, it lays
// out a vertical layout for its components and builds itself through $define.
package com.google.appinventor.components.runtime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class Form extends Activity implements Component, HandlesEventDispatching
{
  private static final int[] HORIZONTAL_GRAVITY = { Gravity.LEFT, Gravity.RIGHT, Gravity.CENTER_HORIZONTAL };
  private static final int[] VERTICAL_GRAVITY = { Gravity.TOP, Gravity.CENTER_VERTICAL, Gravity.BOTTOM };
  private static Form activeForm;

  LinearLayout layout;
  private String appId;
  private String appName;
  private boolean rtlSupport;
  private String receiveSharedText;
  private boolean showOptionsMenu;
  private boolean splashEnabled;

  /** The form that Android created last: the screen on view. */
  public static Form getActiveForm()
  {
    return activeForm;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // In this stub activeForm is set only in onCreate. App Inventor's Form also sets it in
    // onResume, so a screen the user returns to becomes the active form again.
    activeForm = this;
    layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    setContentView(layout);
    $define();
  }

  public abstract void $define();

  /** Fires the BackPressed event; with no handler for it, Back does what it does by default. */
  @Override
  public void onBackPressed()
  {
    if (!EventDispatcher.dispatchEvent(this, this, "BackPressed")) {
      super.onBackPressed();
    }
  }

  /** Runs the component's Initialize, where it has one. */
  public void callInitialize(Object component) throws Throwable
  {
    try
    {
      Method initialize = component.getClass().getMethod("Initialize");
      initialize.invoke(component);
    }
    catch (NoSuchMethodException none) {}
    catch (InvocationTargetException exception)
    {
      throw exception.getCause();
    }
  }

  /** Tells the user that functionName of component could not run without the permission. */
  public void PermissionDenied(Component component, String functionName, String permissionName)
  {
    Toast.makeText(this, functionName + " needs the permission " + permissionName, Toast.LENGTH_LONG).show();
  }

  /** Opens the app's screen of that name: the activity of that name in the app's package. */
  public void switchForm(String formName)
  {
    startActivity(new Intent().setClassName(this, getPackageName() + "." + formName));
  }

  /** 1 left, 2 right, 3 centre. */
  public void AlignHorizontal(int alignment)
  {
    layout.setGravity((layout.getGravity() & Gravity.VERTICAL_GRAVITY_MASK) | HORIZONTAL_GRAVITY[alignment - 1]);
  }

  /** 1 top, 2 centre, 3 bottom. */
  public void AlignVertical(int alignment)
  {
    layout.setGravity((layout.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) | VERTICAL_GRAVITY[alignment - 1]);
  }

  public void Title(String title)
  {
    setTitle(title);
  }

  public String AppId() { return appId; }

  public void AppId(String id) { appId = id; }

  public String AppName() { return appName; }

  public void AppName(String name) { appName = name; }

  public boolean RTLSupport() { return rtlSupport; }

  public void RTLSupport(boolean enabled) { rtlSupport = enabled; }

  public String ReceiveSharedText() { return receiveSharedText; }

  public void ReceiveSharedText(String receive) { receiveSharedText = receive; }

  public boolean ShowOptionsMenu() { return showOptionsMenu; }

  public void ShowOptionsMenu(boolean show) { showOptionsMenu = show; }

  public boolean SplashEnabled() { return splashEnabled; }

  public void SplashEnabled(boolean enabled) { splashEnabled = enabled; }
}
