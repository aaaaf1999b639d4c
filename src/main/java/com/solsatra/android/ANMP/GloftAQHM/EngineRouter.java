/*
 * Routes login, account-creation and message calls to the game engine by testing
 * AppContext.screenSize against five resolutions in a fixed order. Each matching branch calls the
 * same static GameWorld method, so the size string only decides whether a call is made. A size
 * containing none of the five substrings turns every routing method into a no-op, and
 * fetchLongTable then returns null. setEngine is the only method that writes the five static
 * fields. AppContext.screenSize must be set before any call, because every method calls indexOf on
 * it.
 */
package com.solsatra.android.ANMP.GloftAQHM;

import com.solsatra.android.ANMP.GloftAQHM.S854x480.GameWorld;
import com.solsatra.android.common.AppContext;

import framework.core.engine.EngineCore;

// Forwards each call to the engine built for the current screen size.
public class EngineRouter
{
   /**
    * One slot per resolution; setEngine fills at most one per call, and the routing methods here
    * do not read them.
    */
   static GameWorld engine320x240;
   static GameWorld engine400x240;
   static GameWorld engine480x320;
   static GameWorld engine800x480;
   static GameWorld engine854x480;
   
   /**
    * Returns GameWorld's long table for any recognised size, or null when no size matches, so
    * callers must handle null.
    */
   static long[] fetchLongTable()
   {
      // indexOf matches substrings, so a value such as "screen_480x320" still picks the 480x320
      // branch. The order matters only when a string contains more than one size.
      if(AppContext.screenSize.indexOf("320x240") > -1)
      {
    	  return GameWorld.getLongTable();
      }

      else if(AppContext.screenSize.indexOf("400x240") > -1)
      {
    	  return GameWorld.getLongTable();
      }

      else if(AppContext.screenSize.indexOf("480x320") > -1)
      {
    	  return GameWorld.getLongTable();
      }
      
      else if(AppContext.screenSize.indexOf("800x480") > -1)
      {
    	  return GameWorld.getLongTable();
      }
      
      else if(AppContext.screenSize.indexOf("854x480") > -1)
      {
    	  return GameWorld.getLongTable();
      }

      return null;
   }
   
   /**
    * Stores the engine in the slot whose size matches. The cast throws ClassCastException if a
    * size matches but the engine is not a GameWorld; with no match the engine is dropped.
    */
   public static void setEngine(EngineCore engine)
   {
      if(AppContext.screenSize.indexOf("320x240") > -1)
      {
         engine320x240 = (GameWorld) engine;
      }
      else if(AppContext.screenSize.indexOf("400x240") > -1)
      {
         engine400x240 = (GameWorld) engine;
      }
      else if(AppContext.screenSize.indexOf("480x320") > -1)
      {
         engine480x320 = (GameWorld) engine;
      }
      else if(AppContext.screenSize.indexOf("800x480") > -1)
      {
         engine800x480 = (GameWorld) engine;
      }
      else if(AppContext.screenSize.indexOf("854x480") > -1)
      {
         engine854x480 = (GameWorld) engine;
      }
   }

   /**
    * Passes a server string to GameWorld.sendString when the size is recognised; otherwise the
    * string is discarded.
    */
   static void forwardString(String serverString)
   {
      if(AppContext.screenSize.indexOf("320x240") > -1)
      {
    	  GameWorld.sendString(serverString);
      }
      else if(AppContext.screenSize.indexOf("400x240") > -1)
      {
    	  GameWorld.sendString(serverString);
      }
      else if(AppContext.screenSize.indexOf("480x320") > -1)
      {
    	  GameWorld.sendString(serverString);
      }
      else if(AppContext.screenSize.indexOf("800x480") > -1)
      {
    	  GameWorld.sendString(serverString);
      }
      else if(AppContext.screenSize.indexOf("854x480") > -1)
      {
    	  GameWorld.sendString(serverString);
      }
   }

   /**
    * The login form calls this with authID "gllive", and the credentials are forwarded unchanged.
    */
   public static void login(String userName, String password, String authID)
   {
      if(AppContext.screenSize.indexOf("320x240") > -1)
      {
    	  GameWorld.login(userName, password, authID);
      }
      else if(AppContext.screenSize.indexOf("400x240") > -1)
      {
        GameWorld.login(userName, password, authID);
      }
      else if(AppContext.screenSize.indexOf("480x320") > -1)
      {
    	  GameWorld.login(userName, password, authID);
      }
      else if(AppContext.screenSize.indexOf("800x480") > -1)
      {
    	  GameWorld.login(userName, password, authID);
      }
      else if(AppContext.screenSize.indexOf("854x480") > -1)
      {
    	  GameWorld.login(userName, password, authID);
      }
   }

   /**
    * Reached from the account form only after all of its field checks pass.
    */
   static void createAccount(String userName, String password, String email)
   {
      if(AppContext.screenSize.indexOf("320x240") > -1)
      {
    	  GameWorld.createAccount(userName, password, email);
      }
      else if(AppContext.screenSize.indexOf("400x240") > -1)
      {
    	  GameWorld.createAccount(userName, password, email);
      }
      else if(AppContext.screenSize.indexOf("480x320") > -1)
      {
    	  GameWorld.createAccount(userName, password, email);
      }
      else if (AppContext.screenSize.indexOf("800x480") > -1)
      {
    	  GameWorld.createAccount(userName, password, email);
      }
      else if (AppContext.screenSize.indexOf("854x480") > -1)
      {
    	  GameWorld.createAccount(userName, password, email);
      }
   }

   /**
    * Forwards one key/value pair through GameWorld.sendPair, or drops it when the size is not
    * recognised.
    */
   static void forwardPair(String key, String value)
   {
      if(AppContext.screenSize.indexOf("320x240") > -1)
      {
    	  GameWorld.sendPair(key, value);
      }
      else if(AppContext.screenSize.indexOf("400x240") > -1)
      {
    	  GameWorld.sendPair(key, value);
      }
      else if(AppContext.screenSize.indexOf("480x320") > -1)
      {
    	  GameWorld.sendPair(key, value);
      }
      else if(AppContext.screenSize.indexOf("800x480") > -1)
      {
    	  GameWorld.sendPair(key, value);
      }
      else if(AppContext.screenSize.indexOf("854x480") > -1)
      {
    	  GameWorld.sendPair(key, value);
      }
   }

	
}
