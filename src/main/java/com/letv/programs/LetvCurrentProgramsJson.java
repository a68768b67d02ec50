package com.letv.programs;

import com.google.gson.Gson;
import com.altetro.alibs.log.AppLog;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class LetvCurrentProgramsJson {
    private final static String TAG = LetvCurrentProgramsJson.class.getSimpleName();

    public String errCode;
    public List<LetvCurrentProgramsItem> rows;

    /**
     * Reads the file as UTF-8 and logs every row. Returns null if an IOException occurs.
     */
    public static LetvCurrentProgramsJson parseFile(String pathname) {
        LetvCurrentProgramsJson rsp = null;
        try {
            FileInputStream fis = new FileInputStream(pathname);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis, "utf-8"));
            rsp = new Gson().fromJson(reader, LetvCurrentProgramsJson.class);
            rsp.dump();

            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return rsp;
    }

    /**
     * rows must be non-null.
     */
    public void dump() {
        for(LetvCurrentProgramsItem i : rows) {
            AppLog.verbose(TAG, i.toString());
        }
    }

    /**
     * An empty row list counts as valid; checking stops at the first invalid item.
     */
    public boolean isValidate() {
        for (LetvCurrentProgramsItem i : rows) {
            if (!i.isValidate())
                return false;
        }
        return true;
    }
}
