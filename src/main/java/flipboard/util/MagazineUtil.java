/*
 * Records a magazine move in the "magazines" log and sends nothing anywhere; a null id is written
 * as "null".
 */
package flipboard.util;

public final class MagazineUtil {
    static final Log log = Log.getLog("magazines");

    private MagazineUtil() {
    }

    /**
     * The API client has no call to reorder magazines, so the new order stays on this device (the
     * caller keeps it in the user's list); the move is only logged.
     */
    public static void moveMagazine(String magazineId, String anchorId) {
        log.info("moved magazine %s after %s", magazineId, anchorId);
    }
}
