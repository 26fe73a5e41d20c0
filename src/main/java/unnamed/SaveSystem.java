/*
 * Saves and restores the whole game through MIDP record stores, one store per slot, each holding
 * one record. The constructor reads each stored slot's kind and three info lines, so the slot list
 * can be shown without loading the game. Save builds the record with the InputEvent writer, stores
 * it and rereads its header. Load sets up a fresh game and scene, then overwrites them field by
 * field in the exact order save wrote them, so a change to either order must be made in the other.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Enumeration;

import javax.microedition.rms.RecordStore;

/**
 * Saved games, one record store per slot ("save0", "save1"). A record holds the save's kind and
 * the slot's three info lines, then the player's data, the map scene's state and the menu's.
 */
public final class SaveSystem {
    private final GameCore core;

    public SaveSystem(GameCore core) {
        this.core = core;
        // A slot with no record is skipped; a header that fails to read is printed and that slot's
        // info is left as it was.
        for (int slot = 0; slot < GameConfig.saveExists.length; slot++) {
            try {
                DataInputStream in = open(slot);
                if (in != null) {
                    readInfo(slot, in);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the slot's store, creating it if absent, and copies its record; returns null when the
     * store is empty or any exception is thrown.
     */
    private static DataInputStream open(int slot) {
        try {
            RecordStore store = RecordStore.openRecordStore("save" + slot, true);
            // Record ids in a RecordStore start at 1, so a slot's save is always record 1.
            byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
            store.closeRecordStore();
            return data == null ? null : new DataInputStream(new ByteArrayInputStream(data));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads exactly the header that save writes first, leaving the stream at the player data, and
     * marks the slot as holding a save.
     */
    private static void readInfo(int slot, DataInputStream in) throws IOException {
        GameConfig.saveKinds[slot] = in.readInt();
        GameConfig.saveLine1[slot] = in.readUTF();
        GameConfig.saveLine2[slot] = in.readUTF();
        GameConfig.saveLine3[slot] = in.readUTF();
        GameConfig.saveExists[slot] = true;
    }

    public void save(int slot) {
        PlayerStats stats = GameConfig.playerStats;
        Calendar now = Calendar.getInstance();
        InputEvent out = new InputEvent();
        out.writeInt(GameConfig.saveMode);
        out.writeUTF(this.core.mainScreen.map.name);
        out.writeUTF("等级" + stats.level + "  银两" + PlayerStats.silver);
        // Calendar months count from 0, hence the +1; twoDigits pads each part.
        out.writeUTF(now.get(Calendar.YEAR) + "-" + twoDigits(now.get(Calendar.MONTH) + 1) + "-" + twoDigits(now.get(Calendar.DAY_OF_MONTH)) + " "
                + twoDigits(now.get(Calendar.HOUR_OF_DAY)) + ":" + twoDigits(now.get(Calendar.MINUTE)));
        // Thirteen numbers in this order; load reads them into an int[13] by index, so adding one
        // means changing both lists.
        int[] numbers = {stats.level, stats.exp, stats.expNext, stats.hp, stats.mp, stats.spirit, PlayerStats.silver, PlayerStats.statPoints,
                GameConfig.hpPotionId, GameConfig.mpPotionId, GameState.currentMap, GameState.unlockedMap, GameConfig.mapEntryMode};
        writeInts(out, numbers);
        writeInts(out, PlayerStats.statValues);
        writeInts(out, GameConfig.skillLevels);
        for (int i = 0; i < GameState.equipped.length; i++) {
            // An empty equipment slot is written as -1, which load turns back into null.
            out.writeInt(GameState.equipped[i] == null ? -1 : GameState.equipped[i].id);
        }
        out.writeInt(GameConfig.bag.items.size());
        for (int i = 0; i < GameConfig.bag.items.size(); i++) {
            out.writeInt(((Item) GameConfig.bag.items.elementAt(i)).id);
        }
        // Only the flag keys are stored; load sets each one to TRUE.
        out.writeInt(GameConfig.eventFlags.size());
        for (Enumeration keys = GameConfig.eventFlags.keys(); keys.hasMoreElements(); ) {
            out.writeUTF((String) keys.nextElement());
        }
        out.writeUTF(SaveSlots.currentMapFile);
        this.core.mainScreen.writeState(out);
        this.core.menu.writeState(out);
        byte[] data = out.toByteArray();
        try {
            RecordStore store = RecordStore.openRecordStore("save" + slot, true);
            // The first save adds the record, which gets id 1; later saves overwrite record 1.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
            // Rereads the header from the bytes just written to refresh the slot info shown in
            // lists.
            readInfo(slot, new DataInputStream(new ByteArrayInputStream(data)));
            GameConfig.currentSlot = slot;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pads 0 to 9 with a leading zero: 7 gives "07", 12 stays "12".
     */
    private static String twoDigits(int n) {
        return n < 10 ? "0" + n : String.valueOf(n);
    }

    private static void writeInts(InputEvent out, int[] values) {
        for (int i = 0; i < values.length; i++) {
            out.writeInt(values[i]);
        }
    }

    /**
     * Fills the given array in place, so its length decides how many ints are read.
     */
    private static void readInts(DataInputStream in, int[] values) throws IOException {
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readInt();
        }
    }

    /**
     * Replaces the game in play with the one in slot; mapEntryMode then tells where it resumes.
     */
    public void load(int slot) {
        try {
            DataInputStream in = open(slot);
            // Reading the header first moves the stream past it to the player data.
            readInfo(slot, in);
            // The new-game defaults and scene are set up before the saved fields are read over
            // them.
            GameConfig.resetGameData();
            this.core.mainScreen.initDefaultStart();
            this.core.refreshScene();
            PlayerStats stats = GameConfig.playerStats;
            int[] numbers = new int[13];
            readInts(in, numbers);
            stats.level = numbers[0];
            stats.exp = numbers[1];
            stats.expNext = numbers[2];
            stats.hp = numbers[3];
            stats.mp = numbers[4];
            stats.spirit = numbers[5];
            PlayerStats.silver = numbers[6];
            PlayerStats.statPoints = numbers[7];
            GameConfig.hpPotionId = numbers[8];
            GameConfig.mpPotionId = numbers[9];
            GameState.currentMap = numbers[10];
            GameState.unlockedMap = numbers[11];
            GameConfig.mapEntryMode = numbers[12];
            readInts(in, PlayerStats.statValues);
            readInts(in, GameConfig.skillLevels);
            for (int i = 0; i < GameState.equipped.length; i++) {
                int id = in.readInt();
                GameState.equipped[i] = id < 0 ? null : new Item(id);
            }
            for (int i = in.readInt(); i > 0; i--) {
                GameConfig.bag.add(new Item(in.readInt()));
            }
            for (int i = in.readInt(); i > 0; i--) {
                GameConfig.eventFlags.put(in.readUTF(), Boolean.TRUE);
            }
            SaveSlots.currentMapFile = in.readUTF();
            this.core.mainScreen.readState(in);
            this.core.menu.readState(in);
            GameConfig.currentSlot = slot;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
