import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Sudoku persistent storage. 
 */
public final class GameStorage {
    
    // length of the stats record: background index, variant and zero-padded elapsed time
    private static final int recordLength = Long.toString(Long.MAX_VALUE).length() + 2;
    
    private RecordStore store;
    // loaded data
    private byte level = 0;                 // 1 byte
    private byte[] position = { 0, 0 };     // 2 bytes
    private byte backgroundIndex = 0;       // 1 byte
    private byte variant = 0;               // 1 byte
    private long elapsedTime = 0;
    private byte[] puzzleCells = null;      // 81 bytes (digits/notes)
    private byte[] savedCells = null;       // 81 bytes (digits/correctness)
    
    /**
     * Any store failure leaves the defaults: level 0 and null cell arrays.
     */
    public GameStorage() {
        try {
            store = RecordStore.openRecordStore("puzzle", true);
            
            // no data available
            if (store.getNumRecords() == 0) return;
            
        } catch (RecordStoreNotFoundException rsnfe) {
            return;
        } catch (RecordStoreFullException rsfe) {
            return;
        } catch (RecordStoreException rse) {
            return;
        }

        // fetch and parse first data record
        
        byte[] stateData = null;
        try {
            int stateDataRecordLength = store.getRecordSize(1);
            stateData = new byte[stateDataRecordLength];
            
            // discard incompatible records
            if (stateDataRecordLength != 84 && stateDataRecordLength != 165)
                return;
            
            // fetch saved state data
            try {
                // getRecord throws ArrayIndexOutOfBoundsException if the record does not fit the
                // buffer.
                store.getRecord(1, stateData, 0);
            } catch (ArrayIndexOutOfBoundsException aioobe) {
                // probably a bad record; just discard it
                return;
            }
            
            // parse saved state
            level = stateData[0];
            position[0] = stateData[1];
            position[1] = stateData[2];
            puzzleCells = new byte[81];
            System.arraycopy(stateData, 3, puzzleCells, 0, 81);
            if (stateDataRecordLength == 165) {
                savedCells = new byte[81];
                System.arraycopy(stateData, 84, savedCells, 0, 81);
            }
            
        } catch (RecordStoreNotFoundException rsnfe) {
            return;
        } catch (RecordStoreFullException rsfe) {
            return;
        } catch (RecordStoreException rse) {
            return;
        }

        // parse meta data
        
        byte[] statsData = null;
        try {
            // no meta data available
            if (store.getNumRecords() == 1) return;

            int statsDataRecordLength = store.getRecordSize(2);
            statsData = new byte[statsDataRecordLength];
            
            // discard incompatible records
            if (statsDataRecordLength != recordLength && 
                    statsDataRecordLength != recordLength - 1)
                return;
            
            // fetch saved state data
            try {
                store.getRecord(2, statsData, 0);
            } catch (ArrayIndexOutOfBoundsException aioobe) {
                // probably a bad record; just discard it
                return;
            }

            // parse meta data
            
            backgroundIndex = (byte) (statsData[0] - 1);
            if (statsDataRecordLength == recordLength) {
                variant = statsData[1];
            }
            try {
                if (statsDataRecordLength == recordLength) {
                    // Long.parseLong accepts the leading zeros, e.g. "0000000000000012345" gives
                    // 12345.
                    String elapsedTimeText = new String(statsData, 2, statsDataRecordLength - 2);
                    elapsedTime = Long.parseLong(elapsedTimeText);
                } else {
                    // record without the variant byte
                    String elapsedTimeText = new String(statsData, 1, statsDataRecordLength - 1);
                    elapsedTime = Long.parseLong(elapsedTimeText);
                }
            } catch (NumberFormatException nfe) {
                // invalid data; just clear elapsed time
                elapsedTime = 0;
            }
            
        } catch (RecordStoreNotFoundException rsnfe) {
            return;
        } catch (RecordStoreFullException rsfe) {
            return;
        } catch (RecordStoreException rse) {
            return;
        }
    }

    public final byte getLevel() {
        return level;
    }
    
    public final byte getBackgroundIndex() {
        return backgroundIndex;
    }
    
    /** Returns the variant code stored (if saved) or zero. */
    public final byte getVariant() {
        return variant;
    }
    
    public final long getElapsedTime() {
        return elapsedTime;
    }
    
    /**
     * Returns the internal array itself, so changes by the caller are visible here.
     */
    public final byte[] getPosition() {
        return position;
    }

    public final byte[] getPuzzleCells() {
        return puzzleCells;
    }

    public final byte[] getSavedCells() {
        return savedCells;
    }
    
    /**
     * Save state. 
     */
    public final void save(byte level, byte[] position, byte[] puzzleCells, 
            byte[] savedCells, byte backgroundIndex, long elapsedTime, byte variant) {
        
        // Always writes the 165-byte form. When savedCells is null, puzzleCells fills the second
        // half.
        byte[] rawStateData = new byte[84 + 81];
        // Always writes the 21-byte form that includes the variant.
        byte[] rawStatsData = new byte[recordLength];
        
        // -- state data --
        int ptr = 0; // [0]
        
        // set level number
        rawStateData[ptr++] = level;
        
        // set position
        rawStateData[ptr++] = position[0];
        rawStateData[ptr++] = position[1];
        
        // copy puzzle cells and saved cells
        System.arraycopy(puzzleCells, 0, rawStateData, ptr, 81);
        ptr += 81;
        
        System.arraycopy(savedCells != null ? savedCells : puzzleCells, 0, rawStateData, ptr, 81);
        ptr += 81;

        
        // -- meta data --
        ptr = 0; // [0]
        
        // set background index
        rawStatsData[ptr++] = (byte) (backgroundIndex + 1);
        
        // set variant
        rawStatsData[ptr++] = variant;

        // -- elapsed time --
        
        // set elapsed time
        String elapsedTimeText = Long.toString(elapsedTime);
        
        // pad elapsedTimeText to max string length
        int difference = Long.toString(Long.MAX_VALUE).length() - elapsedTimeText.length();
        // Pads to 19 characters, e.g. 12345 becomes 14 zeros + "12345". Only non-negative times
        // parse back; a padded negative reads back as 0.
        for (int i = 0; i < difference; i++) {
            elapsedTimeText = "0" + elapsedTimeText;
        }
        byte[] elapsedTimeTextBytes = elapsedTimeText.getBytes();
        // Copies the 19 digit bytes into positions 2-20.
        System.arraycopy(elapsedTimeTextBytes, 0, rawStatsData, ptr, recordLength - ptr);
        
        // try to add the record
        try {
            store = RecordStore.openRecordStore("puzzle", true);
            
            // RMS gives the first added record ID 1 and the second ID 2, which is why the loader
            // reads records 1 and 2.
            if (store.getNumRecords() == 0)
                store.addRecord(rawStateData, 0, rawStateData.length);
            else 
                store.setRecord(1, rawStateData, 0, rawStateData.length);
            
            if (store.getNumRecords() == 1)
                store.addRecord(rawStatsData, 0, rawStatsData.length);
            else 
                store.setRecord(2, rawStatsData, 0, rawStatsData.length);
            
            // Each save opens the store again, so a later save() on this instance works too.
            store.closeRecordStore();
            
        } catch (RecordStoreException rse) {
        }
    }
    
}
