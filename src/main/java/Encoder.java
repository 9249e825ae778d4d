import javax.microedition.rms.RecordStore;

/**
 * The saved codes: bytes kept in one record of the game's record store, code n at byte n. The
 * scores are codes 13 to 16 (the best) and 17 to 20 (the last game), most significant byte first.
 */
public final class Encoder {
    private static final String STORE_NAME = "codes";
    private static byte[] codes = new byte[32];
    private RecordStore store;

    /**
     * Open the record store, creating it on the first run.
     */
    public void begin() {
        try {
            store = RecordStore.openRecordStore(STORE_NAME, true);
        } catch (Exception e) {
            System.out.println("Cannot open " + STORE_NAME + ": " + e);
        }
    }

    /**
     * Load the saved codes; codes never saved are 0.
     */
    public void reset() {
        codes = new byte[32];
        try {
            if (store.getNumRecords() > 0) {
                byte[] saved = store.getRecord(1);
                System.arraycopy(saved, 0, codes, 0, Math.min(saved.length, codes.length));
            }
        } catch (Exception e) {
            System.out.println("Cannot read " + STORE_NAME + ": " + e);
        }
    }

    public static void setCode(byte code, byte value) {
        codes[code] = value;
    }

    public static byte codeByte(byte code) {
        return codes[code];
    }

    /**
     * Write the codes back to the record store.
     */
    public void commit() {
        try {
            if (store.getNumRecords() > 0) {
                store.setRecord(1, codes, 0, codes.length);
            } else {
                store.addRecord(codes, 0, codes.length);
            }
        } catch (Exception e) {
            System.out.println("Cannot write " + STORE_NAME + ": " + e);
        }
    }

    public void end() {
        try {
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("Cannot close " + STORE_NAME + ": " + e);
        }
        store = null;
    }

    /**
     * The int of four bytes, most significant first.
     */
    public static int combine(byte b0, byte b1, byte b2, byte b3) {
        return ((b0 & 0xFF) << 24) | ((b1 & 0xFF) << 16) | ((b2 & 0xFF) << 8) | (b3 & 0xFF);
    }
}
