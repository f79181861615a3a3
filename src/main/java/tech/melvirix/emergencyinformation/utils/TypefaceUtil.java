package tech.melvirix.emergencyinformation.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's static default faces (SERIF, SANS_SERIF, ...) with a font from the
 * app's assets, so views that use that family draw with it.
 */
public class TypefaceUtil {

    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        try {
            Typeface customFont = Typeface.createFromAsset(context.getAssets(), fontAssetName);
            Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            field.setAccessible(true);
            field.set(null, customFont);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
