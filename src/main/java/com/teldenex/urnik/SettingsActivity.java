/*
 * Lets the user choose whose timetable to follow and stores that choice in Settings. A student
 * picks a chain of program, year, branch and groups; a tutor, when tutors are enabled, picks their
 * own name. Each tab's fragment calls back into setupTab to wire FilterSelectView pickers. Loading
 * the tabs starts ProgramLoadTask, and each selection listener clears the levels below it and
 * starts the load for the next one. The selected* fields hold the current picks, and savedStudent
 * or savedTutor hold the stored user, used to preselect items as each list arrives. The *Loading
 * flags stop open listeners from starting a second load of the same list.
 */
package com.teldenex.urnik;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.teldenex.urnik.Factory.Database.NetworkTask;
import com.teldenex.urnik.Layouts.CustomActivity;
import com.teldenex.urnik.Layouts.ExtendedAppBar;
import com.teldenex.urnik.Layouts.FilterSelectView.FilterSelectView;
import com.teldenex.urnik.Layouts.TabController;
import com.teldenex.urnik.Models.Branch;
import com.teldenex.urnik.Models.Group;
import com.teldenex.urnik.Models.Program;
import com.teldenex.urnik.Models.Student;
import com.teldenex.urnik.Models.Tutor;
import com.teldenex.urnik.Models.User;
import com.teldenex.urnik.util.DebugLog;
import com.teldenex.urnik.util.Settings;
import com.teldenex.urnik.util.Utils;

import java.util.ArrayList;
import java.util.Comparator;

public class SettingsActivity extends CustomActivity {
    private FilterSelectView programSelect, yearSelect, branchSelect, groupSelect, tutorSelect;
    private FloatingActionButton saveButton;
    private ExtendedAppBar appBar;
    private TabController tabs;

    private Program selectedProgram;
    /**
     * -1 means no year is chosen yet; BranchOpenListener refuses to open while it holds this
     * value.
     */
    private int selectedYear = -1;
    private Branch selectedBranch;
    /**
     * Refilled by GroupSelectListener on every change; saving as a student needs at least one
     * entry.
     */
    private ArrayList<Group> selectedGroups = new ArrayList<>();
    private Tutor selectedTutor;

    /**
     * Set in onCreate from the stored user and read only by the load tasks, to preselect matching
     * items.
     */
    private Student savedStudent;
    private Tutor savedTutor;

    /**
     * Set from the server check in ProgramLoadTask and reset to true in onCreate.
     */
    private boolean dataAvailable;
    /**
     * Each flag is true from a task's before() until the end of its after(); the open listeners
     * start no load of that list while it is set.
     */
    private boolean programLoading, branchLoading, groupLoading;

    /**
     * Creates one SettingsTabFragment per tab added in onCreate, so the count is 1, or 2 when
     * tutorsEnabled.
     */
    private class SettingsPagerAdapter extends TabController.TabPagerAdapter {
        public SettingsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabs.getTabCount();
        }

        @Override
        public TabController.TabFragment getItem(int position) {
            return new SettingsTabFragment();
        }
    }

    public static class SettingsTabFragment extends TabController.TabFragment {
        @Override
        public View onCreateView(final int position, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            SettingsActivity activity = (SettingsActivity) getActivity();
            LinearLayout view = (LinearLayout) inflater.inflate(R.layout.fragment_settings, container, false);
            // The shared layout holds one section per tab, and only the child at this tab's index
            // is made visible, so tab 0 and tab 1 each show their own pickers.
            view.getChildAt(position).setVisibility(View.VISIBLE);
            // setupTab stores the pickers found in this inflated layout in the activity's fields,
            // where listeners and load tasks reach them.
            return activity.setupTab(position, view);
        }
    }

    /*
        Tab initialization methods
     */
    private class TabLoadListener extends TabController.TabListener {
        @Override
        public void onTabLoaded(TabController tab) {
            // Once the tabs are loaded, fetches the programs, and the tutors when enabled, to fill
            // the first pickers.
            new ProgramLoadTask().execute();
        }
    }

    /**
     * Tab loading
     */
    private View setupTab(int position, LinearLayout view) {
        // The picker whose init runs last: groupSelect on tab 0, which is not initialised with the
        // other three, or tutorSelect on tab 1.
        FilterSelectView focusView = null;
        switch (position) {
            case 0:
                programSelect = view.findViewById(R.id.selectProgram);
                programSelect.setTitle("Izberi program");
                programSelect.setItemMetaAdapter(new ProgramItemAdapter());
                programSelect.setOnSelectListener(new ProgramSelectListener());
                programSelect.setOnOpenListener(new ProgramTutorOpenListener());
                programSelect.init();

                yearSelect = view.findViewById(R.id.selectYear);
                yearSelect.setTitle("Izberi letnik");
                yearSelect.setFilteringEnabled(false);
                yearSelect.setOnOpenListener(new YearOpenListener());
                yearSelect.setOnSelectListener(new YearSelectListener());
                yearSelect.init();

                branchSelect = view.findViewById(R.id.selectBranch);
                branchSelect.setTitle("Izberi smer");
                branchSelect.setFilteringEnabled(false);
                branchSelect.setItemMetaAdapter(new BranchItemAdapter());
                branchSelect.setOnOpenListener(new BranchOpenListener());
                branchSelect.setOnSelectListener(new BranchSelectListener());
                branchSelect.init();

                groupSelect = view.findViewById(R.id.selectGroups);
                groupSelect.setTitle("Izberi skupine");
                groupSelect.setFilteringEnabled(false);
                // Groups allow several picks; GroupSelectListener reads them back as indices into
                // the data list.
                groupSelect.setMultipleEnabled(true);
                groupSelect.setItemMetaAdapter(new GroupItemAdapter());
                groupSelect.setOnOpenListener(new GroupOpenListener());
                groupSelect.setOnSelectListener(new GroupSelectListener());
                focusView = groupSelect;
                break;

            case 1:
                tutorSelect = view.findViewById(R.id.selectTutor);
                tutorSelect.setTitle("Kdo si?");
                tutorSelect.setItemMetaAdapter(new TutorItemAdapter());
                tutorSelect.setOnSelectListener(new TutorSelectListener());
                tutorSelect.setOnOpenListener(new ProgramTutorOpenListener());
                focusView = tutorSelect;
                break;
        }

        if (focusView != null) {
            focusView.init();
        }

        return view;
    }

    /*
        Meta adapters
     */
    private class ProgramItemAdapter extends FilterSelectView.ItemAdapter<Program> {
        /**
         * Title and subtitle both show the program name.
         */
        public String getTitle(Program p) {
            return p.name;
        }
        public String getSubtitle(Program p) {
            return p.name;
        }
    }

    private class BranchItemAdapter extends FilterSelectView.ItemAdapter<Branch> {
        public String getTitle(Branch b) {
            return b.name;
        }
    }

    private class GroupItemAdapter extends FilterSelectView.ItemAdapter<Group> {
        public String getTitle(Group g) {
            return g.name;
        }

        @Override
        public String getSummary(int selected) {
            return "izbrane skupine: " + selected;
        }
    }

    private class TutorItemAdapter extends FilterSelectView.ItemAdapter<Tutor> {
        public String getTitle(Tutor t) {
            // Joins first and last name with one space.
            return t.first_name + " " + t.last_name;
        }
    }

    /*
        Data loading tasks
     */
    private class ProgramLoadTask extends NetworkTask {
        /**
         * Filled by task() and handed to the pickers in after().
         */
        private ArrayList<Program> programs;
        private ArrayList<Tutor> tutors;

        /**
         * Marks the load as running and puts programSelect, and tutorSelect when enabled, into
         * loading state.
         */
        public void before() {
            programLoading = true;
            programSelect.setLoading(true);
            if (Settings.config.tutorsEnabled) {
                tutorSelect.setLoading(true);
            }
        }

        public void task() {
            // Records whether the server answered; if it did not, returns early and leaves
            // programs and tutors null.
            if (!(dataAvailable = Settings.getInstance().isServerAlive())) {
                return;
            }

            programs = Program.getAll();
            if (Settings.config.tutorsEnabled) {
                tutors = Tutor.getAll();
            }
        }

        public void after() {
            programSelect.setData(programs);
            if (Settings.config.tutorsEnabled) {
                tutorSelect.setData(tutors);
            }

            // An empty program list is treated as offline whatever its cause: the offline toast
            // appears and both pickers show their empty message.
            if (!programSelect.isEmpty()) {
                programSelect.showResults();
                if (Settings.config.tutorsEnabled) {
                    tutorSelect.showResults();
                }
            } else {
                showOfflineMessage();
                programSelect.showEmptyMessage();
                if (Settings.config.tutorsEnabled) {
                    tutorSelect.showEmptyMessage();
                }
            }

            programSelect.setLoading(false);
            if (Settings.config.tutorsEnabled) {
                tutorSelect.setLoading(false);
            }

            if (savedStudent != null) {
                if (savedStudent.program != null) {
                    // Preselects the saved student's program and then the year of their saved
                    // branch; each comparator returns 1 when the ids match and 0 otherwise.
                    programSelect.selectMatching(savedStudent.program, new Comparator<Program>() {
                        @Override
                        public int compare(Program a, Program b) {
                            return a.program_id == b.program_id ? 1 : 0;
                        }
                    });
                }

                if (savedStudent.branch != null) {
                    yearSelect.selectMatching(savedStudent.branch.year, new Comparator<Integer>() {
                        @Override
                        public int compare(Integer a, Integer b) {
                            return a == b ? 1 : 0;
                        }
                    });
                }
            } else if (Settings.config.tutorsEnabled && savedTutor != null) {
                tutorSelect.selectMatching(savedTutor, new Comparator<Tutor>() {
                    @Override
                    public int compare(Tutor a, Tutor b) {
                        return a.tutor_id == b.tutor_id ? 1 : 0;
                    }
                });
            }

            // Cleared only at the end, so ProgramTutorOpenListener starts no other load until the
            // list is filled and preselected.
            programLoading = false;
        }
    }

    /**
     * Loads branches for the picked program and year. showOffline is true only when the load is
     * started from BranchOpenListener, so the offline toast appears on a retry that comes back
     * empty, not after a year pick.
     */
    private class BranchLoadTask extends NetworkTask {
        ArrayList<Branch> branches;
        private boolean showOffline = false;

        public BranchLoadTask() {
        }

        public BranchLoadTask(boolean offline) {
            showOffline = offline;
        }

        public void before() {
            branchLoading = true;
            branchSelect.setLoading(true);
        }

        public void task() {
            // Reads selectedProgram and selectedYear as they stand when the task runs.
            branches = selectedProgram.getBranches(selectedYear);
        }

        public void after() {
            branchSelect.setData(branches);
            if (!branchSelect.isEmpty()) {
                branchSelect.showResults();
            } else {
                if (showOffline) { showOfflineMessage(); }
                branchSelect.showEmptyMessage();
            }
            branchSelect.setLoading(false);

            // Whenever a saved student has a branch, that branch is preselected in the new list,
            // matched by branch_id.
            if (savedStudent != null && savedStudent.branch != null) {
                branchSelect.selectMatching(savedStudent.branch, new Comparator<Branch>() {
                    @Override
                    public int compare(Branch a, Branch b) {
                        return a.branch_id == b.branch_id ? 1 : 0;
                    }
                });
            }

            branchLoading = false;
        }
    }

    /**
     * Loads the groups of selectedBranch. It uses the same offline-toast rule as BranchLoadTask,
     * with the flag set only from GroupOpenListener.
     */
    private class GroupLoadTask extends NetworkTask {
        private ArrayList<Group> groups;
        private boolean showOffline = false;

        public GroupLoadTask() {

        }

        public GroupLoadTask(boolean offline) {
            showOffline = offline;
        }

        public void before() {
            groupLoading = true;
            groupSelect.setLoading(true);
        }

        public void task() {
            groups = selectedBranch.getGroups();
        }

        public void after() {
            groupSelect.setData(groups);
            if (!groupSelect.isEmpty()) {
                groupSelect.clearItems();
                groupSelect.showResults();
            } else {
                if (showOffline) { showOfflineMessage(); }
                groupSelect.showEmptyMessage();
            }
            groupSelect.setLoading(false);

            // Stored groups are preselected only when the current branch has the saved branch's
            // id, so groups saved under another branch are never matched.
            if (savedStudent != null && savedStudent.groups != null && selectedBranch.branch_id == savedStudent.branch.branch_id) {
                groupSelect.selectMatching(savedStudent.groups, new Comparator<Group>() {
                    @Override
                    public int compare(Group a, Group b) {
                        return a.groups_id == b.groups_id ? 1 : 0;
                    }
                });
            }

            groupLoading = false;
        }
    }

    /*
        Item selection listeners that update selected objects and reset their dependants
     */
    private class ProgramSelectListener extends FilterSelectView.SelectListener {
        /**
         * Picking a program fills the year list from it and clears year, branch and groups, which
         * all depend on it. Branches are not reloaded until a year is picked.
         */
        @Override
        public void onSelected(FilterSelectView fs) {
            // program is part of object chain: program > branch > group
            selectedProgram = (Program) fs.getSelectedObject();

            // reset dependent objects
            selectedYear = -1;
            yearSelect.setData(selectedProgram.getYearList());
            yearSelect.showResults();
            selectedBranch = null;
            branchSelect.clearSelection();
            selectedGroups.clear();
            groupSelect.clearSelection();
        }
    }

    private class YearSelectListener extends FilterSelectView.SelectListener {
        /**
         * A new year clears the branch pick and the groups, and starts a branch load without the
         * offline toast.
         */
        @Override
        public void onSelected(FilterSelectView fs) {
            // year is part of object chain: program  > year > branch > group
            selectedYear = (int) fs.getSelectedObject();

            // reset dependent objects
            selectedBranch = null;
            new BranchLoadTask().execute();
            selectedGroups.clear();
            groupSelect.clearSelection();
        }
    }

    private class BranchSelectListener extends FilterSelectView.SelectListener {
        /**
         * Clears the picked groups and loads the groups of the new branch.
         */
        @Override
        public void onSelected(FilterSelectView fs) {
            // branch is part of object chain: program > branch > group
            selectedBranch = (Branch) fs.getSelectedObject();

            // reset dependent objects
            selectedGroups.clear();
            new GroupLoadTask().execute();
        }
    }

    private class GroupSelectListener extends FilterSelectView.SelectListener {
        @Override
        public void onSelected(FilterSelectView fs) {
            // Rebuilds the list on each change by mapping selected indices to data items, e.g.
            // indices [0, 2] give the first and third groups.
            ArrayList<Integer> selected = fs.getSelectedItems();
            selectedGroups.clear();
            for (int index : selected) {
                selectedGroups.add((Group) fs.getData().get(index));
            }
        }
    }

    private class TutorSelectListener extends FilterSelectView.SelectListener {
        @Override
        public void onSelected(FilterSelectView fs) {
            selectedTutor = (Tutor) fs.getSelectedObject();
        }
    }

    /*
        OpenListeners that load missing data when the user opens a selection box
     */
    private class ProgramTutorOpenListener extends FilterSelectView.OpenListener {
        /**
         * Shared by the program and tutor pickers because one ProgramLoadTask fills both. It
         * reloads when either needed list is empty and no load is running, and always returns
         * true.
         */
        @Override
        public boolean onOpen() {
            if ((programSelect.isEmpty() || (Settings.config.tutorsEnabled && tutorSelect.isEmpty()))
                    && !programLoading) {
                new ProgramLoadTask().execute();
            }
            return true;
        }
    }

    private class YearOpenListener extends FilterSelectView.OpenListener {
        @Override
        public boolean onOpen() {
            // Returns false with a toast until a program is chosen.
            if (selectedProgram == null) {
                Utils.showToast("Najprej izberi program.");
                return false;
            }
            return true;
        }
    }

    private class BranchOpenListener extends FilterSelectView.OpenListener {
        @Override
        public boolean onOpen() {
            // Keeps the order program > year > branch: returns false with a toast while no year is
            // chosen.
            if (selectedYear == -1) {
                Utils.showToast("Najprej izberi letnik.");
                return false;
            }

            // Retries a list that came back empty, this time with the offline toast.
            if (branchSelect.isEmpty() && !branchLoading) {
                new BranchLoadTask(true).execute();
            }

            return true;
        }
    }

    private class GroupOpenListener extends FilterSelectView.OpenListener {
        @Override
        public boolean onOpen() {
            // Returns false with a toast while no branch is chosen.
            if (selectedBranch == null) {
                Utils.showToast("Najprej izberi smer.");
                return false;
            }

            // Same retry rule as for branches.
            if (groupSelect.isEmpty() && !groupLoading) {
                new GroupLoadTask(true).execute();
            }

            return true;
        }
    }

    /*
     Save changes to user preferences (program, branch, groups|tutor).
    */
    private class SaveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Tab 0 saves a student and tab 1 a tutor; the stored user type follows the open tab,
            // not which pickers were filled.
            int tabIndex = tabs.getSelectedPosition();

            // create user object
            Settings settings = null;
            User userFormData = null;

            if (tabIndex == 0) {
                // student data selected
                if (selectedGroups.size() == 0) {
                    Utils.showToast("Izberi vsaj eno skupino.");
                    return;
                }
                settings = Settings.getInstance();

                Student student = new Student();
                student.program = selectedProgram;
                student.branch = selectedBranch;
                student.groups = selectedGroups;
                student.type = User.Type.STUDENT;
                userFormData = student;
            } else if (tabIndex == 1) {
                // tutor data selected
                if (!Settings.config.tutorsEnabled) {
                    new DebugLog().logError("Tutors are not enabled");
                    return;
                }

                if (selectedTutor == null) {
                    Utils.showToast("Izberi svoje ime iz seznama.");
                    return;
                }
                settings = Settings.getInstance();

                // The picked Tutor object itself becomes the user; it is marked as a tutor, not
                // copied.
                selectedTutor.type = User.Type.TUTOR;
                userFormData = selectedTutor;
            }

            // save
            if (settings != null) {
                User prevUser = settings.user;
                // Carries the previous user's custom one-time and weekly events over to the new
                // user, so switching program or role keeps them.
                if (prevUser != null) {
                    userFormData.customOneTimeEvents = prevUser.customOneTimeEvents;
                    userFormData.customWeeklyEvents = prevUser.customWeeklyEvents;
                }

                settings.user = userFormData;
                settings.saveSettings();
                settings.loadSettings();
            }

            Utils.showToast("Nastavitve shranjene!");
            // The finish override below exits the app if no user is loaded at this point.
            finish();
        }
    }

    /*
        Overridden Activity methods
     */
    private void showOfflineMessage() {
        Utils.showToast("Ni povezave do interneta.");
    }

    @Override
    public void finish() {
        // Read before super.finish(); leaving this screen while no user is loaded exits the app
        // instead of returning to it.
        boolean userIsSet = Settings.getInstance().isUserLoaded();
        super.finish();

        if (!userIsSet) {
            Utils.exitApp(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // reset defaults
        dataAvailable = true;
        programLoading = false;
        branchLoading = false;
        groupLoading = false;

        // initialize user interface elements
        appBar = findViewById(R.id.appBar);
        appBar.setTabsVisible(true);
        appBar.setTitleBig("Nastavitve");
        appBar.setTitleSmall("Izberi svojo smer študija");

        saveButton = findViewById(R.id.fabSave);
        saveButton.setOnClickListener(new SaveClickListener());

        ViewPager pager = findViewById(R.id.container);
        TabLayout tabLayout = appBar.getTabLayout();
        tabs = new TabController(tabLayout);
        tabs.addTab("Študent", R.drawable.svg_school);

        // The tutor tab is added only when enabled, so tab index 1 exists only then.
        if (Settings.config.tutorsEnabled) {
            tabs.addTab("Osebje", R.drawable.svg_person);
        }

        tabs.setupWithViewPager(pager, new SettingsPagerAdapter(getSupportFragmentManager()));
        // Its onTabLoaded starts the first ProgramLoadTask.
        tabs.setTabListener(new TabLoadListener());
        setPresenter(tabs);

        // select current user state and swipe to corresponding tab
        User user = Settings.getInstance().user;

        // Remembers the stored user for preselection by the load tasks and opens its tab; a tutor
        // user with tutors disabled gets neither.
        if (user != null) {
            if (user.type == User.Type.STUDENT) {
                savedStudent = (Student) user;
                tabs.selectTab(0);
            } else if (Settings.config.tutorsEnabled && user.type == User.Type.TUTOR) {
                savedTutor = (Tutor) user;
                tabs.selectTab(1);
            }
        }
    }
}
