/*
 * Wraps one private SharedPreferences file holding three values: whether blocking is enabled,
 * whether the user has unlocked the current visit, and the block password. All setters share the
 * single Editor created in the constructor and commit synchronously, so a value is on disk before
 * the setter returns. The two flags default to false when absent.
 */
package com.jaldezo.monitor.block;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class BlockPreference {
    public static final String PREFERENCES_NAME = "BlockPreference";
    public static final String PREFERENCES_BLOCK = "BLOCK_ENABLE";
    public static final String PREFERENCES_UNBLOCK = "UNBLOCK_ENABLE";
    public static final String PREFERENCES_BLOCK_PASSWORD = "BLOCK_CODE";
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    public BlockPreference(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public boolean isBlock() {
        boolean isblock = sharedPreferences.getBoolean(PREFERENCES_BLOCK, false);
        return isblock;
    }
    public void setBlock(boolean notice) {
    	editor.putBoolean(PREFERENCES_BLOCK, notice);
        editor.commit();
    }

    /**
     * BlockService clears this flag whenever another package is on top, so an unlock lasts only
     * while the watched package stays in front.
     */
    public boolean isUnLock() {
    	boolean isUnblock = sharedPreferences.getBoolean(PREFERENCES_UNBLOCK, false);
    	Log.i("", "isUnblock=" +isUnblock);
        return isUnblock;
    }
    public void setUnLock(boolean notice) {
    	editor.putBoolean(PREFERENCES_UNBLOCK, notice);
        editor.commit();
    }
    public boolean isPasswordRight(String value){
    	// The comparison ignores case, so a stored abc also accepts ABC.
    	return (sharedPreferences.getString(PREFERENCES_BLOCK_PASSWORD, "")).equalsIgnoreCase(value);
    }
    public void setBlockPassword(String value){
        editor.putString(PREFERENCES_BLOCK_PASSWORD, value);
    	editor.commit();
    }
}
