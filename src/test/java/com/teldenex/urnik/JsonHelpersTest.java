/*
 * Checks three JSON helpers. JsonLoader parses objects and lists and logs bad input instead of
 * throwing, JsonStorage round-trips an object through an app file, and TypeToken captures its type
 * argument.
 */
package com.teldenex.urnik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import b.a.a.v.TypeToken;

import com.google.gson.internal.$Gson$Types;
import com.teldenex.urnik.Models.Holiday;
import com.teldenex.urnik.Models.Tutor;
import com.teldenex.urnik.util.JsonLoader;
import com.teldenex.urnik.util.JsonStorage;

import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Job 18: JsonLoader, JsonStorage and the type token. */
@RunWith(RobolectricTestRunner.class)
public class JsonHelpersTest {

    @Test
    public void loaderGivesObjectsAndTypedListsAndLogsBadJson() {
        Holiday holiday = new JsonLoader<>(Holiday.class).fromJson("{\"value\":\"Novo leto\",\"d\":1,\"m\":1}");
        // d 1 and m 1 give the date id 101, the key Settings uses for its holiday map.
        assertEquals(101, holiday.getDateId());
        List<Tutor> tutors = new JsonLoader<>(Tutor.class).fromJsonList("[{\"tutor_id\":4},{\"tutor_id\":5}]");
        assertEquals(5, tutors.get(1).tutor_id);

        // Cleared so that only the two failures below are counted.
        ShadowLog.clear();
        assertNull(new JsonLoader<>(Holiday.class).fromJson("not json"));
        // An object where a list is expected yields an empty list, not null. Each of the two
        // failures logs one error under the "Urnik" tag.
        assertTrue(new JsonLoader<>(Tutor.class).fromJsonList("{\"tutor_id\":4}").isEmpty());
        assertEquals(2, ShadowLog.getLogsForTag("Urnik").stream().filter(l -> l.type == Log.ERROR).count());
    }

    @Test
    public void storageWritesAndReadsBack() throws Exception {
        Context context = AppContextProvider.getContext();
        // Before any write the file is missing, which surfaces as FileNotFoundException rather
        // than null.
        assertThrows(FileNotFoundException.class, () -> JsonStorage.readJson(context, "t.json", Tutor.class));
        Tutor tutor = new Tutor();
        tutor.tutor_id = 3;
        JsonStorage.writeJson(context, "t.json", tutor);
        tutor.last_name = "Horvat";
        // A second save replaces the file; appended JSON would not read back.
        JsonStorage.writeJson("t.json", tutor);

        Tutor back = JsonStorage.readJson(context, "t.json", Tutor.class);
        assertEquals(3, back.tutor_id);
        // Both the field from the first write and the one added before the second write come back.
        assertEquals("Horvat", back.last_name);
    }

    @Test
    public void typeTokenCapturesItsTypeArgument() {
        TypeToken<List<String>> token = new TypeToken<List<String>>() {};
        Type listOfString = $Gson$Types.newParameterizedTypeWithOwner(null, List.class, String.class);
        assertEquals(listOfString, token.getType());
        assertEquals(List.class, token.getRawType());
        assertEquals(TypeToken.get(listOfString), token);
        assertEquals(TypeToken.get(listOfString).hashCode(), token.hashCode());
        // The raw List type differs from List<String>, so equality takes the type argument into
        // account.
        assertNotEquals(TypeToken.get(List.class), token);

        // A raw anonymous subclass has no type argument to read, so creating it throws.
        RuntimeException missing = assertThrows(RuntimeException.class, () -> new TypeToken() {});
        assertEquals("Missing type parameter.", missing.getMessage());
    }
}
