import javax.microedition.rms.RecordStore;

/**
 * Keeps the high-score settings string in the MIDP record store, so the table survives a restart.
 * The string is the store's only record.
 */
final class ScoreStore {

    /**
     * Record 1 of this store holds the settings string; readSettings and writeSettings both use
     * that one record.
     */
    private static final String STORE_NAME = "HandyRiderScores";

    // Returns the saved settings string, or "" when nothing is saved yet, which parseSettings passes
    // over so the default names stay
    static String readSettings() {
        String settings = "";
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() > 0) {
                // Record IDs in a MIDP record store start at 1, so the first record ever added is
                // record 1.
                settings = new String(store.getRecord(1), "UTF-8");
            }
            store.closeRecordStore();
        } catch (Exception e) {
            // Any failure, including a missing UTF-8 encoding, leaves "" to be returned.
            System.out.println("Unable to read the settings " + e);
        }
        return settings;
    }

    // Replaces the saved settings string
    static void writeSettings(String settings) {
        try {
            byte[] data = settings.getBytes("UTF-8");
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            // The one record is overwritten rather than a second one added, because readSettings
            // only reads record 1.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("Unable to save the settings " + e);
        }
    }
}
