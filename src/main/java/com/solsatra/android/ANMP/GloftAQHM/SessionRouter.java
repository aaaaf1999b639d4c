/*
 * Passes request and hashtable dispatches to the game engine when AppContext.screenSize contains
 * one of five resolutions. Each matching branch calls the same static GameWorld method, so an
 * unrecognised size only skips the dispatch. dispatchHashtable always ends by flushing pending
 * push work. The five static fields are neither read nor written in this class.
 */
package com.solsatra.android.ANMP.GloftAQHM;

import com.solsatra.android.ANMP.GloftAQHM.PushNotification.PushManager;
import com.solsatra.android.ANMP.GloftAQHM.S854x480.GameWorld;
import com.solsatra.android.common.AppContext;

import java.util.Hashtable;

public class SessionRouter
{
  static GameWorld engine320x240;
  static GameWorld engine400x240;
  static GameWorld engine480x320;
  static GameWorld engine800x480;
  static GameWorld engine854x480;

  /**
   * Forwards the request id, owner id and data table as given. No check is made here on the ids or
   * on a null table.
   */
  public static void dispatchRequest(int requestID, int ownerID, Hashtable requestData)
  {
    if(AppContext.screenSize.indexOf("320x240") > -1)
    {
      GameWorld.dispatchRequest(requestID, ownerID, requestData);
    }

    else if(AppContext.screenSize.indexOf("400x240") > -1)
    {
      GameWorld.dispatchRequest(requestID, ownerID, requestData);
    }

    else if(AppContext.screenSize.indexOf("480x320") > -1)
    {
      GameWorld.dispatchRequest(requestID, ownerID, requestData);
    }
    
    else if(AppContext.screenSize.indexOf("800x480") > -1)
    {
      GameWorld.dispatchRequest(requestID, ownerID, requestData);
    }
    
    else if(AppContext.screenSize.indexOf("854x480") > -1)
    {
      GameWorld.dispatchRequest(requestID, ownerID, requestData);
    }
  }

  public static void dispatchHashtable(Hashtable theTable)
  {
    if(AppContext.screenSize.indexOf("320x240") > -1)
    {
      GameWorld.dispatchHashtable(theTable);
    }

    else if(AppContext.screenSize.indexOf("400x240") > -1)
    {
      GameWorld.dispatchHashtable(theTable);
    }

    else if(AppContext.screenSize.indexOf("480x320") > -1)
    {
       GameWorld.dispatchHashtable(theTable);
    }
    
    else if(AppContext.screenSize.indexOf("800x480") > -1)
    {
      GameWorld.dispatchHashtable(theTable);
    }
    
    else if(AppContext.screenSize.indexOf("854x480") > -1)
    {
      GameWorld.dispatchHashtable(theTable);
    }
    
    // Runs after the size check on every call, so pending push work is flushed even when an
    // unrecognised size skipped the engine dispatch.
    PushManager.flushPending();
 }
}
