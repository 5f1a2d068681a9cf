/*
 * Checks that RemoteDatabase and each model's static fetcher turn the local TimetableServer's
 * replies into typed lists. Each test starts a server through TestSupport, which also points
 * Settings.config.serverUrl at its port, and the @After hook stops it so no port stays bound into
 * the next test. Raw requests go through the shared RemoteDatabase instance, and the first test
 * shows that a failed connection turns the server-alive flag in Settings off.
 */
package com.teldenex.urnik;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.teldenex.urnik.Factory.Database.RemoteDatabase;
import com.teldenex.urnik.Models.Branch;
import com.teldenex.urnik.Models.Group;
import com.teldenex.urnik.Models.Holiday;
import com.teldenex.urnik.Models.Note;
import com.teldenex.urnik.Models.PinnedEvent;
import com.teldenex.urnik.Models.Program;
import com.teldenex.urnik.Models.Schedule;
import com.teldenex.urnik.Models.Tutor;
import com.teldenex.urnik.stubs.TimetableServer;
import com.teldenex.urnik.util.Settings;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** RemoteDatabase and the models' fetchers against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RemoteDatabaseTest {

    /**
     * Set only by tests that start a server, so it stays null otherwise and stopServer has to
     * check it.
     */
    private TimetableServer server;

    @After
    public void stopServer() {
        // Runs even when an assertion failed, so a failing test still frees its port.
        if (server != null) server.stop();
    }

    /**
     * Reduces fetched rows to their ids so a whole fetch is checked with one assertion; for
     * example, branches with ids 1, 2, 3, 4 become [1, 2, 3, 4].
     */
    private static <T> List<Integer> ids(List<T> rows, Function<T, Integer> id) {
        return rows.stream().map(id).collect(Collectors.toList());
    }

    @Test
    public void requestGivesListOrNullAndProbeSeesServer() {
        server = TestSupport.startServer();
        RemoteDatabase db = RemoteDatabase.getInstance();
        // A known function name returns the raw JSON array text; only its opening and one
        // program_id are checked, not the whole body.
        String programs = db.request("getAllPrograms");
        assertTrue(programs, programs.startsWith("[{") && programs.contains("\"program_id\":2"));
        // An unknown function name yields null rather than an exception or an error string.
        assertNull(db.request("noSuchFunction"));
        assertTrue(Settings.getInstance().isServerAlive());

        // From here requests go to port 9 on loopback, where nothing listens, so they fail to
        // connect.
        TestSupport.serverDown();
        assertNull(db.request("getAllPrograms"));
        assertFalse(Settings.getInstance().isServerAlive());
    }

    @Test
    public void fetchersParseWhatTheServerSends() {
        server = TestSupport.startServer();

        List<Program> programs = Program.getAll();
        assertEquals(asList(1, 2), ids(programs, p -> p.program_id));
        assertEquals(asList(1, 2, 3), programs.get(0).getYearList());
        assertEquals("RIT", programs.get(0).code);

        assertEquals(asList(1, 2, 3, 4), ids(Branch.get(1), b -> b.branch_id));
        // Takes year 3 of the first program and keeps only branches 3 and 4 of the four that
        // Branch.get(1) returned.
        List<Branch> third = programs.get(0).getBranches(3);
        assertEquals(asList(3, 4), ids(third, b -> b.branch_id));
        assertEquals(asList(301, 302), ids(third.get(0).getGroups(), g -> g.groups_id));
        assertEquals(asList(101, 102, 103), ids(Group.getBranchGroups(1), g -> g.groups_id));

        // Group ids are passed as varargs, and rows of both groups come back in one list ordered
        // by schedule_id.
        List<Schedule> schedule = Schedule.getForGroups(101, 103);
        assertEquals(asList(1, 3, 4, 5, 7), ids(schedule, s -> s.schedule_id));
        // 480 minutes is 8:00, that is 8 × 60, and the row lasts 180 minutes.
        assertEquals(480, schedule.get(0).getStartTime().getTotalMinutes());
        assertEquals(180, schedule.get(0).getDurationInMinutes());
        assertEquals(asList(3, 7, 9), ids(Schedule.getForTutor(3), s -> s.schedule_id));

        List<Note> notes = Note.getForGroups(101, 601);
        assertEquals(asList(1, 3), ids(notes, n -> n.reservation_id));
        assertEquals(960, notes.get(0).getStartTime().getTotalMinutes());
        assertEquals(asList(3), ids(Note.getForTutor(4), n -> n.reservation_id));

        List<Holiday> holidays = Holiday.getAll();
        assertEquals(5, holidays.size());
        assertEquals(1031, holidays.get(0).getDateId());

        // With this flag on the fetcher returns every pinned event; with it off it drops those
        // whose end has passed.
        Settings.config.allPinnedEvents = true;
        List<PinnedEvent> all = PinnedEvent.getAll();
        assertEquals(asList(1, 2), ids(all, e -> e.id));
        Settings.config.allPinnedEvents = false;
        // Pinned event ends are compared in epoch seconds, so the current time is divided by 1000;
        // the expected list is computed from the full list at run time.
        long now = System.currentTimeMillis() / 1000;
        // Event 1 ended in November 2026; the others count while their end is not past.
        assertEquals(ids(all.stream().filter(e -> e.to >= now).collect(Collectors.toList()), e -> e.id),
                ids(PinnedEvent.getAll(), e -> e.id));
        // Makes sure the filter really removed something, since the first event has already ended.
        assertTrue(all.get(0).to < now);

        List<Tutor> tutors = Tutor.getAll();
        assertEquals(asList(1, 2, 3, 4, 5), ids(tutors, t -> t.tutor_id));
        assertEquals("Horvat", tutors.get(2).last_name);
    }
}
