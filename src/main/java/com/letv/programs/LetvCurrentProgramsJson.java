/*
 * Is the Gson target for the batch current-programs payload: an errCode plus a list of channel
 * rows. parseFile loads that payload from a UTF-8 file and dumps every row. dump and isValidate
 * both walk rows and need it non-null.
 */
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
     * Reads the file as UTF-8 and logs every row. Returns null if an IOException occurs or no rows are read.
     */
    public static LetvCurrentProgramsJson parseFile(String pathname) {
        LetvCurrentProgramsJson rsp = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(pathname);
            // UTF-8 is named explicitly, so the platform's default charset does not affect the
            // file's text.
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis, "utf-8"));
            // Gson's unchecked exceptions for malformed JSON are not caught here and leave the
            // method.
            rsp = new Gson().fromJson(reader, LetvCurrentProgramsJson.class);
            if (rsp == null || rsp.rows == null) {
                // Returning here still runs the finally block, so the file stream is closed on
                // this path too.
                return null;
            }
            rsp.dump();

            // Closing the reader also closes fis. The finally block then closes fis a second time,
            // which FileInputStream tolerates.
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return rsp;
    }

    public void dump() {
        for(LetvCurrentProgramsItem i : rows) {
            AppLog.verbose(TAG, i.toString());
        }
    }

    public boolean isValidate() {
        // Stops at the first invalid row. An empty rows list counts as valid.
        for (LetvCurrentProgramsItem i : rows) {
            if (!i.isValidate())
                return false;
        }
        return true;
    }
}
