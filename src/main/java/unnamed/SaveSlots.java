package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * SKELETON: the map.
 */
public class SaveSlots {
    public static String currentMapId = "map1.map";
    public MapScene scene;
    public Vector triggers = new Vector();
    public ActorList objects = new ActorList();
    public int cameraX;
    public int cameraY;
    public int width = 240;
    public int height = 320;
    public String name = "";
    public boolean frozen;
    public int id;

    public SaveSlots(MapScene scene) {
        this.scene = scene;
    }

    public void updateCamera() {
    }

    public void centerOn(int x, int y) {
    }

    public void addEffect(Effect effect) {
    }

    public void removeMonster(Monster monster) {
        this.scene.monsters.removeElement(monster);
    }

    public void paint(Graphics g, int x, int y, boolean hud) {
        g.setColor(0x336633);
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    public void save(InputEvent out) {
    }

    public void load(DataInputStream in) throws IOException {
    }

    public void init() {
    }

    public void release() {
    }
}
