package com.altetro.core.util;

public class GridUtils {

    /**
     * Columns a grid of {@code rows} rows needs for {@code total} items: 13 items in 6 rows take 3
     * columns, 0 items none.
     */
    public static int columnCount(int total, int rows) {
        return (total + rows - 1) / rows;
    }
}
