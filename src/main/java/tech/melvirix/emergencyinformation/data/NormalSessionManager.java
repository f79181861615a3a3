/*
 * Keeps boolean and string settings under any key in one private SharedPreferences file.
 * getInstance builds a single instance lazily and reuses it. Every setter writes through the one
 * shared editor and commits synchronously. Reading a missing key gives false or the empty string.
 */
package tech.melvirix.emergencyinformation.data;

import android.content.Context;
import android.content.SharedPreferences;

public class NormalSessionManager {
    private static final String PREF_NAME = "EmergencyInformationNormalPref";         // Shared pref file name

    private static NormalSessionManager sessionManagerInstance = null;

    private Context _context;

    // Shared Preferences reference
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    /**
     * Zero is the value of Context.MODE_PRIVATE, so only this app can read the file.
     */
    private int PRIVATE_MODE = 0;



    private NormalSessionManager(Context context){
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public static NormalSessionManager getInstance(Context context) {
        if(sessionManagerInstance==null)
            sessionManagerInstance = new NormalSessionManager(context.getApplicationContext());
        return sessionManagerInstance;
    }



    public void setBoolean(String key, boolean value){
        editor.putBoolean(key,value);
        editor.commit();
    }

    public boolean getBoolean(String key){
        return pref.getBoolean(key,false);
    }


    public void setString(String key, String value){
        editor.putString(key,value);
        editor.commit();
    }

    public String getString(String key){
        return pref.getString(key,"");
    }

}
