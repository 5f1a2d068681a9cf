/*
 * Drives SettingsActivity's student and staff pages against the stub timetable server and checks
 * what Settings saves and later restores. start waits until the program field holds data or shows
 * an error, because its lists load in the background. field, open, tap and press are small view
 * helpers: they pick the visible copy of a field and work its dialog. The student fields unlock in
 * the order program, year, branch, groups, and each one refuses to open, with a toast, until the
 * one before it is set. stopServer stops a server only when the test started one; the offline test
 * starts none.
 */
package com.teldenex.urnik;

import static com.teldenex.urnik.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.teldenex.urnik.Layouts.ExtendedAppBar;
import com.teldenex.urnik.Layouts.FilterSelectView.FilterSelectView;
import com.teldenex.urnik.Models.Branch;
import com.teldenex.urnik.Models.Group;
import com.teldenex.urnik.Models.Program;
import com.teldenex.urnik.Models.Student;
import com.teldenex.urnik.Models.Tutor;
import com.teldenex.urnik.Models.User;
import com.teldenex.urnik.stubs.TimetableServer;
import com.teldenex.urnik.util.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 and 3: the student and staff profiles in SettingsActivity, saving and restoring them. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private TimetableServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    private SettingsActivity start() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        FilterSelectView program = field(activity, R.id.selectProgram);
        // waitUntil comes from TestSupport. The error branch is what ends the wait in the offline
        // test, where no data ever arrives.
        waitUntil(() -> !program.isEmpty() || error(program) != null);
        return activity;
    }

    /** Each settings page holds every field, hidden on the other pages: this finds the shown one. */
    static FilterSelectView field(Activity activity, int id) {
        ViewGroup pager = activity.findViewById(R.id.container);
        // The loop has no upper bound, so the id must be shown on one of the pages.
        for (int i = 0; ; i++) {
            FilterSelectView field = pager.getChildAt(i).findViewById(id);
            // Visibility is judged on the field's parent, which is what hides a field on the pages
            // where it doesn't belong.
            if (((View) field.getParent()).getVisibility() == View.VISIBLE) return field;
        }
    }

    static String text(FilterSelectView field) {
        return ((EditText) field.findViewById(R.id.selectText)).getText().toString();
    }

    static CharSequence error(FilterSelectView field) {
        return ((TextInputLayout) field.findViewById(R.id.textLayout)).getError();
    }

    /** Clicks the field; returns its dialog's list, or null when the field stayed shut. */
    static ListView open(FilterSelectView field) {
        Dialog before = ShadowDialog.getLatestDialog();
        field.findViewById(R.id.clickView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // When a click shows only a toast, such as opening year before program, no new dialog
        // appears and the latest one isn't showing, so the result is null.
        return dialog == before && (dialog == null || !dialog.isShowing()) ? null : dialog.findViewById(R.id.list);
    }

    static void tap(ListView list, int row) {
        // The row view is built from the adapter and clicked directly, so the row does not have to
        // be laid out on screen.
        list.getAdapter().getView(row, null, list).performClick();
    }

    static void press(int id) {
        // Used for the latest dialog's buttons, such as OK in the multi-choice group dialog.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    private void save(Activity activity, String toast) {
        activity.findViewById(R.id.fabSave).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void studentPicksProgramYearBranchGroupsAndSaves() {
        server = TestSupport.startServer();
        SettingsActivity activity = start();
        FilterSelectView program = field(activity, R.id.selectProgram), year = field(activity, R.id.selectYear),
                branch = field(activity, R.id.selectBranch), groups = field(activity, R.id.selectGroups);

        // Year refuses to open until a program is chosen.
        assertEquals(null, open(year));
        assertEquals("Najprej izberi program.", ShadowToast.getTextOfLatestToast());

        ListView list = open(program);
        assertEquals(2, list.getCount());
        ((TextInputLayout) ShadowDialog.getLatestDialog().findViewById(R.id.fillerLayout)).getEditText().setText("inform");
        // Typing "inform" in the dialog's filter narrows the two programs to one.
        assertEquals(1, list.getCount());
        tap(list, 0);
        assertEquals("Računalništvo in informatika", text(program));

        assertEquals(null, open(branch));
        assertEquals("Najprej izberi letnik.", ShadowToast.getTextOfLatestToast());
        list = open(year);
        assertEquals(3, list.getCount());
        // Choosing a year starts a background load of the branches, so the test waits for the two
        // of them to arrive.
        tap(list, 2);
        waitUntil(() -> branch.getData().size() == 2);

        assertEquals(null, open(groups));
        assertEquals("Najprej izberi smer.", ShadowToast.getTextOfLatestToast());
        tap(open(branch), 1);
        assertEquals("Informacijski sistemi", text(branch));
        waitUntil(() -> !groups.isEmpty());
        // Saving with no group chosen is refused with a toast.
        save(activity, "Izberi vsaj eno skupino.");

        list = open(groups);
        tap(list, 0);
        // Both taps go into the group dialog's multi-choice selection, which is kept only once OK
        // is pressed.
        tap(list, 1);
        press(R.id.btnOk);
        // The field shows the number of chosen groups rather than their names.
        assertEquals("izbrane skupine: 2", text(groups));
        save(activity, "Nastavitve shranjene!");
        assertTrue(activity.isFinishing());

        Settings.getInstance().loadSettings();
        Student student = (Student) Settings.getInstance().user;
        assertEquals(1, student.program.program_id);
        assertEquals(4, student.branch.branch_id);
        assertEquals(401, student.groups.get(0).groups_id);
        // The saved groups keep the order they were tapped in.
        assertEquals(402, student.groups.get(1).groups_id);
    }

    @Test
    public void staffPicksTutorAndSaves() {
        server = TestSupport.startServer();
        SettingsActivity activity = start();
        ((ExtendedAppBar) activity.findViewById(R.id.appBar)).getTabLayout().getTabAt(1).select();
        save(activity, "Izberi svoje ime iz seznama.");

        // The second tutor row is the tutor with id 2, as the reload below confirms.
        tap(open(field(activity, R.id.selectTutor)), 1);
        assertEquals("Maja Kovač", text(field(activity, R.id.selectTutor)));
        save(activity, "Nastavitve shranjene!");

        Settings.getInstance().loadSettings();
        assertEquals(2, ((Tutor) Settings.getInstance().user).tutor_id);
    }

    @Test
    public void reopeningRestoresSavedStudentAndTutor() {
        server = TestSupport.startServer();
        Settings settings = Settings.getInstance();
        Student student = new Student();
        student.program = new Program();
        student.program.program_id = 1;
        student.branch = new Branch();
        student.branch.branch_id = 3;
        student.branch.year = 3;
        // The groups are saved as 302 then 301; the restore is checked by count, not order.
        for (int id : new int[] {302, 301}) {
            Group group = new Group();
            group.groups_id = id;
            student.groups.add(group);
        }
        settings.user = student;
        settings.saveSettings();

        SettingsActivity activity = start();
        FilterSelectView groups = field(activity, R.id.selectGroups);
        // The program, branch and groups load one after another, so the test waits until both
        // saved groups show as selected.
        waitUntil(() -> groups.getSelectedItems().size() == 2);
        assertEquals("Računalništvo in informatika", text(field(activity, R.id.selectProgram)));
        // The year field shows the saved branch's year, 3.
        assertEquals("3", text(field(activity, R.id.selectYear)));
        assertEquals("Programska oprema", text(field(activity, R.id.selectBranch)));
        assertEquals("izbrane skupine: 2", text(groups));
        activity.findViewById(R.id.fabSave).performClick();
        assertEquals(3, ((Student) settings.user).branch.branch_id);
        // Saving again straight after the restore keeps branch 3 and both groups.
        assertEquals(2, ((Student) settings.user).groups.size());

        Tutor tutor = new Tutor();
        tutor.tutor_id = 3;
        // A profile of type TUTOR makes the screen reopen on the staff tab, at index 1.
        tutor.type = User.Type.TUTOR;
        settings.user = tutor;
        settings.saveSettings();
        activity = start();
        assertEquals(1, ((ExtendedAppBar) activity.findViewById(R.id.appBar)).getTabLayout().getSelectedTabPosition());
        assertEquals("Luka Horvat", text(field(activity, R.id.selectTutor)));
    }

    @Test
    public void withTutorsDisabledOnlyTheStudentTabLoadsAndOpens() {
        server = TestSupport.startServer();
        // With tutors disabled only the student tab remains, and its program list still loads both
        // entries.
        Settings.config.tutorsEnabled = false;
        SettingsActivity activity = start();
        assertEquals(1, ((ExtendedAppBar) activity.findViewById(R.id.appBar)).getTabLayout().getTabCount());
        assertEquals(2, open(field(activity, R.id.selectProgram)).getCount());
    }

    @Test
    public void serverDownShowsOfflineMessageAndEmptyFields() {
        // With the server down, both the student and the staff fields end up showing the same
        // error text.
        TestSupport.serverDown();
        SettingsActivity activity = start();
        assertEquals("Ni povezave do interneta.", ShadowToast.getTextOfLatestToast());
        for (int id : new int[] {R.id.selectProgram, R.id.selectTutor}) {
            assertEquals("Ni podatkov.", error(field(activity, id)).toString());
        }
    }
}
