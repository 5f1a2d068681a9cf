/*
 * Saves and loads models as JSON files in the app's private storage, using Gson to write and
 * JsonLoader to read.
 */
package com.teldenex.urnik.util;

import android.content.Context;

import com.google.gson.Gson;
import com.teldenex.urnik.AppContextProvider;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class JsonStorage {
    public static <T> T readJson(Context context, String filename, Class cls) throws IOException {
        // Throws an IOException if the file does not exist; closing the buffered reader also
        // closes the streams under it.
        FileInputStream fis = context.openFileInput(filename);
        InputStreamReader isr = new InputStreamReader(fis);
        BufferedReader bufferedReader = new BufferedReader(isr);
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            bufferedReader.close();
        }

        // Parse errors are logged by JsonLoader and come back as null.
        return new JsonLoader<T>(cls).fromJson(sb.toString());
    }

    public static void writeJson(Context context, String filename, Object model) throws IOException {
        // MODE_PRIVATE replaces any existing file with that name.
        FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
        String json = new Gson().toJson(model);
        fos.write(json.getBytes("UTF8"));
        fos.close();
    }

    /**
     * Uses the application context from AppContextProvider.
     */
    public static void writeJson(String filename, Object model) throws IOException {
        writeJson(AppContextProvider.getContext(), filename, model);
    }
}
