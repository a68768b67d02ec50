package com.renmetor.launcher.desktop.app;

import com.renmetor.core.model.AppInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Puts a list of desktop or folder items in their saved order (cellIndex) and gives each its cell:
 * 5 a row and 15 a page on the desktop, 4 a row and 12 a page in a folder. Icons take two cells,
 * so cellX is twice the column.
 */
public class CellSaver {
    private static CellSaver instance;

    public static synchronized CellSaver getInstance() {
        if (instance == null) {
            instance = new CellSaver();
        }
        return instance;
    }

    private CellSaver() {
    }

    /**
     * Sorts the items by cellIndex (equal indexes keep their order) and sets rank, cellX and cellY
     * from the sorted position; with renumber, cellIndex becomes that position too.
     */
    public void saveItems(List<AppInfo> items, boolean renumber) {
        Collections.sort(items, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo a, AppInfo b) {
                return a.cellIndex < b.cellIndex ? -1 : (a.cellIndex == b.cellIndex ? 0 : 1);
            }
        });
        for (int i = 0; i < items.size(); i++) {
            AppInfo item = items.get(i);
            item.rank = i;
            if (renumber) {
                item.cellIndex = i;
            }
            if (item.container == AppInfo.CONTAINER_DESKTOP) {
                item.cellX = i % 5 * 2;
                item.cellY = i % 15 / 5;
            } else {
                item.cellX = i % 4 * 2;
                item.cellY = i % 12 / 4;
            }
        }
    }
}
