/*
 * Exercises FilterSelectView through its dialog, using helpers from ProfileTest to open, filter,
 * tap and confirm. Each test builds a fresh field over "Ana", "Bojan" and "Cene" (indexes 0 to 2),
 * with "Ljubljana" as Ana's subtitle. The selections counter records every onSelected call, so
 * each test checks both what is selected and how many times listeners were told. JUnit creates a
 * new instance per test, so the counter starts at zero each time.
 */
package com.teldenex.urnik;

import static com.teldenex.urnik.ProfileTest.open;
import static com.teldenex.urnik.ProfileTest.press;
import static com.teldenex.urnik.ProfileTest.tap;
import static com.teldenex.urnik.ProfileTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TextInputLayout;
import android.widget.CheckBox;
import android.widget.ListView;

import com.teldenex.urnik.Layouts.FilterSelectView.FilterSelectView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/** The FilterSelectView rules the profile fields rest on: picking, the filter and selectMatching. */
@RunWith(RobolectricTestRunner.class)
public class FilterSelectTest {

    private int selections;

    private FilterSelectView field(boolean multiple) {
        FilterSelectView field = new FilterSelectView(Robolectric.buildActivity(TestActivity.class).setup().get());
        field.setTitle("Izberi");
        field.setMultipleEnabled(multiple);
        field.setItemMetaAdapter(new FilterSelectView.ItemAdapter<String>() {
            @Override
            public String getSubtitle(String item) {
                // Only Ana has a subtitle, which lets the filter tests show that subtitles are
                // searched too.
                return item.equals("Ana") ? "Ljubljana" : null;
            }
        });
        field.setOnSelectListener(new FilterSelectView.SelectListener() {
            @Override
            public void onSelected(FilterSelectView fs) {
                selections++;
            }
        });
        field.setData(new ArrayList<>(Arrays.asList("Ana", "Bojan", "Cene")));
        return field;
    }

    /**
     * Setting the filter field's text replaces the previous filter rather than narrowing it.
     */
    private static void type(String text) {
        ((TextInputLayout) ShadowDialog.getLatestDialog().findViewById(R.id.fillerLayout)).getEditText().setText(text);
    }

    private static boolean checked(ListView list, int row) {
        return ((CheckBox) list.getAdapter().getView(row, null, list).findViewById(R.id.checkbox)).isChecked();
    }

    @Test
    public void singlePickTakesTheFilteredRowsItemAndBackKeepsIt() {
        FilterSelectView field = field(false);
        ListView list = open(field);
        // "LJUB" matches only Ana's lower-case subtitle, so the filter ignores case.
        type("LJUB");
        assertEquals(1, list.getCount());
        type("ce");
        assertEquals(1, list.getCount());
        tap(list, 0);
        // Row 0 of the filtered list maps back to data index 2.
        assertEquals(2, field.getSelectedItem());
        assertEquals("Cene", text(field));
        assertEquals(1, selections);

        list = open(field);
        assertEquals(3, list.getCount());
        // Cancel closes the dialog without a new selection or notification.
        ShadowDialog.getLatestDialog().cancel();
        assertEquals("Cene", field.getSelectedObject());
        assertEquals(1, selections);
    }

    @Test
    public void multiPickAppliesOnOkOnlyAndCancelKeepsTheSelection() {
        FilterSelectView field = field(true);
        ListView list = open(field);
        tap(list, 2);
        tap(list, 0);
        // Tapping 2 before 0 still gives ascending indexes and text in data order.
        press(R.id.btnOk);
        assertEquals(Arrays.asList(0, 2), field.getSelectedItems());
        assertEquals("Ana, Cene", text(field));
        assertEquals(1, selections);

        list = open(field);
        assertTrue(checked(list, 0) && !checked(list, 1));
        // This checks Bojan and unchecks Ana; Cancel must then drop both changes.
        tap(list, 1);
        tap(list, 0);
        press(R.id.btnCancel);
        assertEquals(Arrays.asList(0, 2), field.getSelectedItems());
        assertEquals(1, selections);

        list = open(field);
        assertTrue(checked(list, 0) && !checked(list, 1));
        press(R.id.selectAll);
        press(R.id.btnOk);
        assertEquals(Arrays.asList(0, 1, 2), field.getSelectedItems());

        open(field);
        CheckBox all = ShadowDialog.getLatestDialog().findViewById(R.id.selectAll);
        // With every item selected the select-all box opens checked, and clicking it clears
        // everything, leaving empty text.
        assertTrue(all.isChecked());
        all.performClick();
        press(R.id.btnOk);
        assertEquals(0, field.getSelectedItems().size());
        assertEquals("", text(field));
    }

    @Test
    public void selectMatchingPicksMatchesAndNotifies() {
        // Returns 1 for equal strings and 0 otherwise, and the assertions expect the strings that
        // give 1 to be selected.
        Comparator<String> same = (a, b) -> a.equals(b) ? 1 : 0;
        FilterSelectView single = field(false);
        // With no match, single mode stays at -1 and sends no notification.
        single.selectMatching("Žan", same);
        assertEquals(-1, single.getSelectedItem());
        assertEquals(0, selections);
        single.selectMatching("Bojan", same);
        assertEquals("Bojan", text(single));
        assertEquals(1, selections);
        // Of the two matches, Cene and Ana, single mode ends on Ana at index 0.
        single.selectMatching(new ArrayList<>(Arrays.asList("Žan", "Cene", "Ana")), same);
        assertEquals(0, single.getSelectedItem());

        FilterSelectView multi = field(true);
        multi.selectMatching(new ArrayList<>(Arrays.asList("Cene", "Žan", "Ana")), same);
        assertEquals(Arrays.asList(0, 2), multi.getSelectedItems());
        // A later call replaces the multi selection rather than adding to it.
        multi.selectMatching("Bojan", same);
        assertEquals(Arrays.asList(1), multi.getSelectedItems());
        // Four in total: Bojan and the list on the single field, then the list and Bojan on the
        // multi field. The no-match call added none.
        assertEquals(4, selections);
    }
}
