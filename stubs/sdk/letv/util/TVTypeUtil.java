package letv.util;

/**
 * Stand-in for the Letv TV ROM's TV-type constant. This machine is not a Letv TV, so its type is
 * "third party" (0; WASU is 1, CNTV 2, CIBN 3).
 */
public class TVTypeUtil {
    public static int TV_TYPE = 0;
}
