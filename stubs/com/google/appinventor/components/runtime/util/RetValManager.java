// Stand-in for App Inventor's RetValManager, the link to the live-testing companion, which is not
// rebuilt here: an error handed to it goes to the log under the tag RetValManager.
package com.google.appinventor.components.runtime.util;

import android.util.Log;

public class RetValManager
{
  public static void sendError(String error)
  {
    Log.e("RetValManager", String.valueOf(error));
  }
}
