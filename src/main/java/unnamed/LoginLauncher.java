/*
 * Routes login, logout and credential queries to one of two providers, chosen by the strings
 * "gllive" and "facebook"; any other string does nothing, yields false or returns an empty string.
 * Login starts an activity whose class name is the app's package name plus a fixed suffix, so
 * those activities must sit in that package. getUsername and getPassword are shared by the launch
 * methods and hasCredentials. Exceptions are printed during launch and swallowed during logout.
 */
package unnamed;

import android.content.Intent;

import com.solsatra.android.ANMP.GloftAQHM.Facebook_Wrapper;
import com.solsatra.android.ANMP.GloftAQHM.Gllive_Login;
import com.solsatra.android.ANMP.GloftAQHM.EngineRouter;
import com.solsatra.android.common.AppContext;

public class LoginLauncher {

    /**
     * Differs from launchLogin only in the facebook branch, which adds a quicklogin extra set to
     * true.
     */
    public static void quickLogin(final String provider) {
        try {
            if (provider.equals("gllive")) {
                final String package_str = AppContext.getContext().getPackageName();
                final String clazz_str = package_str + ".Gllive_Login";
                final Intent _intent = new Intent();
                _intent.setClassName(package_str, clazz_str);
                // The stored credentials go to the activity as extras, carrying whatever
                // getUsername and getPassword return.
                _intent.putExtra("username", getUsername(provider));
                _intent.putExtra("password", getPassword(provider));
                AppContext.getActivity().startActivity(_intent);
            } else if (provider.equals("facebook")) {
                final String package_str = AppContext.getContext().getPackageName();
                final String clazz_str = package_str + ".Facebook_Wrapper";
                final Intent _intent = new Intent();
                _intent.setClassName(package_str, clazz_str);
                _intent.putExtra("quicklogin", true);
                AppContext.getActivity().startActivity(_intent);
            }
        } catch (Exception e) {
           e.printStackTrace();
        }
    }
    
    /**
     * Opens the provider's login screen; gllive receives the stored credentials as extras, while
     * facebook receives no extras.
     */
    public static void launchLogin(final String provider) {
        try {
            if (provider.equals("gllive")) {
                final String package_str = AppContext.getContext().getPackageName();
                final String clazz_str = package_str + ".Gllive_Login";
                final Intent _intent = new Intent();
                _intent.setClassName(package_str, clazz_str);
                _intent.putExtra("username", getUsername(provider));
                _intent.putExtra("password", getPassword(provider));
                AppContext.getActivity().startActivity(_intent);
            } else if (provider.equals("facebook")) {
                final String package_str = AppContext.getContext().getPackageName();
                final String clazz_str = package_str + ".Facebook_Wrapper";
                final Intent _intent = new Intent();
                _intent.setClassName(package_str, clazz_str);
                AppContext.getActivity().startActivity(_intent);
            }
        } catch (Exception e) {
           e.printStackTrace();
        }
    }
    
    /**
     * Clears the provider's saved credentials or session, then calls login with three empty
     * strings; any exception is dropped, so a failed logout gives no sign.
     */
    public static void logout(final String provider) {
        try {
            if (provider.equals("gllive")) {
                Gllive_Login.clearCredentials();
                EngineRouter.login("", "", "");
            } else if (provider.equals("facebook")) {
                Facebook_Wrapper.facebook.logout(AppContext.getContext());
                EngineRouter.login("", "", "");
            }
        } catch (Exception e) {
        }
    }
    
    public static boolean hasCredentials(final String provider) {
        boolean res = false;
        
        // Both username and password must be non-null and non-empty. The empty check uses
        // "".equals, so a null value reaches the null check without throwing.
        if (provider.equals("gllive")) res =  !"".equals(getUsername(provider)) && getUsername(provider) != null && !"".equals(getPassword(provider)) && getPassword(provider) != null;
        else if (provider.equals("facebook")) {
            // Restores the Facebook session before the getters below read its username and
            // password.
            Facebook_Wrapper.restoreSession();
            res =  !"".equals(getUsername(provider)) && getUsername(provider) != null && !"".equals(getPassword(provider)) && getPassword(provider) != null;
        }

        return res;
    }
    
    public static String getUsername(final String provider) {
        if (provider.equals("gllive")) return Gllive_Login.getUsername();
        else if (provider.equals("facebook")) return Facebook_Wrapper.facebook.getUsername();
        // Unknown providers get an empty string rather than null.
        return "";
    }
    
    public static String getPassword(final String provider) {
        if (provider.equals("gllive")) return Gllive_Login.getPassword();
        else if (provider.equals("facebook")) return Facebook_Wrapper.facebook.getPassword();
        return "";
    }

}
