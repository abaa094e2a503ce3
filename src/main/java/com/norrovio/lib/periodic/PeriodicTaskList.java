package com.norrovio.lib.periodic;

import java.util.ArrayList;
import java.util.List;

class PeriodicTaskList {

    /**
     * Filled once when the class loads; callers get this same mutable list, not a copy.
     */
    private static List<TaskWrapper> periodicTaskList = new ArrayList<>();

    static {
        periodicTaskList.add(new TaskWrapper(UserSyncTask.class));
        periodicTaskList.add(new TaskWrapper(GpsSyncTask.class));
        periodicTaskList.add(new TaskWrapper(AfterStartTask.class));
    }

    static List<TaskWrapper> getPeriodicTaskList() {
        return periodicTaskList;
    }
}
