package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A screen that the host runs: it loads its resources, handles one frame of input, paints itself
 * and writes and reads its part of a saved game.
 */
public interface Scene {
    void init();

    void update();

    void paint(Graphics g);

    void writeState(InputEvent out);

    void readState(DataInputStream in) throws IOException;
}
