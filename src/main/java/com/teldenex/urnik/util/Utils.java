/*
 * Static helpers used across the app: toasts and colours through the application context, leaving
 * the app, JSON copying, reading raw resources as text, view sizing and backgrounds, and joining
 * text parts. The methods share no state.
 */
package com.teldenex.urnik.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.teldenex.urnik.AppContextProvider;
import com.teldenex.urnik.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class Utils {

    public static void showToast(String message) {
        // The application context means the caller needs no activity at hand.
        Toast.makeText(AppContextProvider.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Clears the task down to MainActivity, which finishes itself on the EXIT extra.
     */
    public static void exitApp(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXIT", true);
        activity.startActivity(intent);
    }

    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }

    public static String toJson(Object object) {
        return new Gson().toJson(object);
    }

    /**
     * Copies the object through JSON, so the result shares nothing with the original.
     */
    public static Object fromJson(Object object, Class cls) {
        Gson gson = new Gson();
        // Fields that Gson skips, such as transient ones, are lost in the copy. The caller has to
        // cast the Object result.
        return gson.fromJson(gson.toJson(object), cls);
    }

    /**
     * Returns null when the resource can't be read; the error is logged.
     */
    public static String readRawResource(int resId) {
        try {
            InputStream in = AppContextProvider.getContext().getResources().openRawResource(resId);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole stream is collected before decoding, so a multibyte UTF-8 character split
            // across two 4096-byte reads still decodes correctly.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException ex) {
            new DebugLog().logError(ex.toString());
            return null;
        }
    }

    public static void setBackgroundFromResource(View view, int resId) {
        view.setBackgroundResource(resId);
    }

    public static void setBackgroundFromResource(View view, int resId, Context context) {
        // Unlike the two-argument form, this resolves the drawable through the given context,
        // whose theme may differ from the view's.
        view.setBackground(ContextCompat.getDrawable(context, resId));
    }

    public static int getColor(int resId) {
        // The colour is resolved against the application context, not against any activity theme.
        return ContextCompat.getColor(AppContextProvider.getContext(), resId);
    }

    /**
     * height is in pixels.
     */
    public static void setHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            // A view not yet placed in a layout has no params, so it gets the full parent width
            // with the requested height.
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * Null and empty parts are skipped, so join(", ", "PR", null) gives "PR".
     */
    public static String join(String separator, String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            // Skipped parts add no separator, so join(", ", null, "A", "", "B") gives "A, B" and
            // input with only empty parts gives "".
            if (part == null || part.length() == 0) continue;
            if (sb.length() > 0) sb.append(separator);
            sb.append(part);
        }
        return sb.toString();
    }

    public static void scrollToPosition(ListView listView, int position) {
        // setSelection jumps straight to that row.
        listView.setSelection(position);
    }
}
