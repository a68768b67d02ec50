/*
 * Pairs an alias name and channel with its current program; toString joins the alias with the
 * program's own toString.
 */
package com.letv.interactprogram.v1;

public class CurrentProgramsDataEntry {
    public String aliasName;
    public String channelId;
    public CurrentProgramEntry current;

    @Override
    public String toString() {
        return String.format("%s, %s", aliasName, current.toString());
    }
}
