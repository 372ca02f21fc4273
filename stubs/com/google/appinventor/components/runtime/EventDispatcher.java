// Stand-in for App Inventor's EventDispatcher: keeps, for each form, the (component name, event)
// pairs delegated to it, and hands the events that a component fires to its form.
package com.google.appinventor.components.runtime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EventDispatcher
{
  private static final Map<HandlesEventDispatching, Set<List<String>>> REGISTRY = new HashMap<>();

  public static void registerEventForDelegation(HandlesEventDispatching form, String componentName, String eventName)
  {
    REGISTRY.computeIfAbsent(form, key -> new LinkedHashSet<>()).add(Arrays.asList(componentName, eventName));
  }

  public static void unregisterEventForDelegation(HandlesEventDispatching form, String componentName, String eventName)
  {
    REGISTRY.getOrDefault(form, new LinkedHashSet<>()).remove(Arrays.asList(componentName, eventName));
  }

  public static String makeFullEventName(String componentName, String eventName)
  {
    return componentName + "$" + eventName;
  }

  /**
   * Fires eventName of component, a part of form: each name registered on the form for that event
   * gets dispatchEvent, then the form gets dispatchGenericEvent, told whether none handled it.
   * Returns whether one did.
   */
  public static boolean dispatchEvent(HandlesEventDispatching form, Component component, String eventName, Object... args)
  {
    // A copy: dispatchEvent may unregister a name while the loop runs.
    List<List<String>> registered = new ArrayList<>(REGISTRY.getOrDefault(form, new LinkedHashSet<>()));
    boolean handled = false;
    for (List<String> registration : registered)
    {
      if (registration.get(1).equals(eventName) && form.dispatchEvent(component, registration.get(0), eventName, args)) {
        handled = true;
      }
    }
    form.dispatchGenericEvent(component, eventName, !handled, args);
    return handled;
  }
}
