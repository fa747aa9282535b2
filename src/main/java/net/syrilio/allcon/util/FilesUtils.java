/*
 * Saves and loads the call-log list under one Paper book key, each save replacing the earlier
 * list; loading returns an empty list when nothing is stored.
 */
package net.syrilio.allcon.util;

import io.paperdb.Paper;

import java.util.ArrayList;

import net.syrilio.allcon.util.item.ItemCall;

public class FilesUtils {

    public static void saveCallLogsToFile(ArrayList<ItemCall> mCSV) {
        Paper.book().write("call_logs_history", mCSV);
    }

    public static ArrayList<ItemCall> loadCallLogsFromFile() {
        return Paper.book().read("call_logs_history", new ArrayList());
    }

}
