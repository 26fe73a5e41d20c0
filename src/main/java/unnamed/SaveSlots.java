package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The map in play: its tiles, its objects (one list: NPCs, chests, recovery points, monsters,
 * the heroes, bullets, effects, drops), its triggers, the camera, and its part of a saved game.
 * A map file is UTF-8 text, one entry a line, positions and sizes in tiles of 24 pixels:
 * <pre>
 * name 洛阳                      shown name
 * id 1                           map id (missions, world map)
 * start 5 10                     where a new arrival stands
 * weather 1 3 2                  MapScene.setWeather(type, param, speed) on arrival
 * overlay                        the full-screen overlay is on here
 * row #..,~T                     a row of tiles: . grass , road : floor, and blocking # wall ~ water T tree
 * npc 3 8 N_00 老者 talk words   an NPC: sprite, caption, the command it runs when talked to
 * chest 2 12 23                  a chest holding item 23
 * point 8 12                     a recovery point (typeId 16)
 * monster 18 10 0 150 20 30 0 20 40   kind, HP, attack, money, spirit, experience, item (-1 none)
 * trigger 23 4 1 1 0 map map5.map 1 8 area x y w h, once (1) or each time (0), command
 * </pre>
 * Commands: talk words; shop currency (0 silver, 1 spirit); enhance; tutorial page; map file x
 * y; weather type param speed; auto; autosave (saves to the second slot and opens the world map).
 */
public class SaveSlots implements HeroVisitor {
    /**
     * The file name of the map in play, such as "map1.map".
     */
    public static String currentMapFile = Debug.startMap;
    private static final String TILES = ".,:#~T";
    public MapScene scene;
    public Vector triggers = new Vector();
    public ActorList objects = new ActorList();
    public int cameraX;
    public int cameraY;
    public int width = 240;
    public int height = 320;
    public String name = "";
    /**
     * Auto-play is on: the camera holds still and the HUD is hidden.
     */
    public boolean frozen;
    public int id;
    String file;
    int startX;
    int startY;
    private String[] rows = new String[0];
    /**
     * The objects from the map file, in file order, for saving their state.
     */
    private final Vector placed = new Vector();
    private int targetX;
    private int targetY;
    private Image tiles;

    public SaveSlots(MapScene scene) {
        this.scene = scene;
    }

    /**
     * Replaces the map with the one in the resource path; the heroes are not in it yet.
     */
    public void open(String path) {
        String[] lines;
        try {
            lines = ResourceUtil.readLines(path);
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
        this.file = path.substring(1);
        this.objects.clear();
        this.triggers.removeAllElements();
        this.placed.removeAllElements();
        this.scene.monsters.removeAllElements();
        this.scene.effects.removeAllElements();
        this.scene.bullets.removeAllElements();
        this.scene.drops.removeAllElements();
        Vector rows = new Vector();
        int[] weather = new int[3];
        boolean overlay = false;
        for (int i = 0; i < lines.length; i++) {
            String[] fields = ResourceUtil.words(lines[i]);
            if (fields.length == 0) {
                continue;
            }
            String key = fields[0];
            if (key.equals("name")) {
                this.name = fields[1];
            } else if (key.equals("id")) {
                this.id = num(fields, 1);
            } else if (key.equals("start")) {
                this.startX = tile(fields, 1);
                this.startY = tile(fields, 2);
            } else if (key.equals("weather")) {
                weather = new int[] {num(fields, 1), num(fields, 2), num(fields, 3)};
            } else if (key.equals("overlay")) {
                overlay = true;
            } else if (key.equals("row")) {
                rows.addElement(fields[1]);
            } else if (key.equals("npc")) {
                Actor a = new Actor();
                a.typeId = Actor.NPC;
                a.sheet = new SpriteSheet("/" + fields[3]);
                a.caption = fields[4];
                a.command = rest(fields, 5);
                place(a, fields);
            } else if (key.equals("chest")) {
                place(new Trap(num(fields, 3), this.file + ":" + fields[1] + "," + fields[2]), fields);
            } else if (key.equals("point")) {
                Actor a = new Actor();
                a.typeId = Actor.POINT;
                a.solid = false;
                a.sheet = new SpriteSheet("/O_01");
                place(a, fields);
            } else if (key.equals("monster")) {
                Monster m = new Monster(num(fields, 3), num(fields, 4), num(fields, 5), num(fields, 6), num(fields, 7), num(fields, 8), num(fields, 9));
                place(m, fields);
                this.scene.monsters.addElement(m);
            } else if (key.equals("trigger")) {
                Rect area = new Rect(num(fields, 1) * Actor.TILE, num(fields, 2) * Actor.TILE, num(fields, 3) * Actor.TILE, num(fields, 4) * Actor.TILE);
                this.triggers.addElement(new Trigger(area, num(fields, 5) == 1 ? this.file + ":" + i : null, rest(fields, 6)));
            }
        }
        this.rows = new String[rows.size()];
        rows.copyInto(this.rows);
        this.width = this.rows[0].length() * Actor.TILE;
        this.height = this.rows.length * Actor.TILE;
        this.scene.setWeather(weather[0], weather[1], weather[2]);
        this.scene.setOverlayEnabled(overlay);
    }

    private void place(Actor a, String[] fields) {
        a.map = this;
        a.moveTo(tile(fields, 1), tile(fields, 2));
        this.objects.add(a);
        this.placed.addElement(a);
    }

    private static String[] rest(String[] fields, int from) {
        String[] r = new String[fields.length - from];
        System.arraycopy(fields, from, r, 0, r.length);
        return r;
    }

    private static int num(String[] fields, int i) {
        return Integer.parseInt(fields[i]);
    }

    /**
     * The centre of tile fields[i], in pixels.
     */
    private static int tile(String[] fields, int i) {
        return num(fields, i) * Actor.TILE + Actor.TILE / 2;
    }

    /**
     * Takes a hero into the map.
     */
    public void visit(Actor hero) {
        hero.map = this;
        this.objects.add(hero);
    }

    /**
     * Runs the command fields[i], fields[i+1], ... of an NPC or a trigger.
     */
    void run(String[] fields, int i) {
        GameCore game = this.scene.game;
        String command = fields[i];
        if (command.equals("talk")) {
            StringBuffer words = new StringBuffer();
            for (int k = i + 1; k < fields.length; k++) {
                words.append(k > i + 1 ? " " : "").append(fields[k]);
            }
            MessageBox.show(words.toString(), false);
        } else if (command.equals("map")) {
            MessageBox.loadMapFile(game, fields[i + 1], tile(fields, i + 2), tile(fields, i + 3));
        } else if (command.equals("weather")) {
            this.scene.setWeather(num(fields, i + 1), num(fields, i + 2), num(fields, i + 3));
        } else if (command.equals("auto")) {
            this.scene.setAutoPlay(true);
        } else if (command.equals("autosave")) {
            this.scene.autoSave();
        } else {
            game.switchScreen(game.menu, false, true, false);
            if (command.equals("shop")) {
                game.menu.currencyMode = num(fields, i + 1);
                game.menu.setState(7);
            } else if (command.equals("enhance")) {
                game.menu.setState(10);
            } else {
                game.menu.setState(num(fields, i + 1));
            }
        }
    }

    /**
     * Whether the map pixel (x, y) is outside the map or on a blocking tile.
     */
    boolean blockedAt(int x, int y) {
        if (x < 0 || y < 0 || x >= this.width || y >= this.height) {
            return true;
        }
        return TILES.indexOf(this.rows[y / Actor.TILE].charAt(x / Actor.TILE)) >= 3;
    }

    /**
     * Whether a's body, moved to (x, y), would meet a blocking tile or another solid object.
     */
    boolean blocked(Actor a, int x, int y) {
        if (blockedAt(x - 9, y - 9) || blockedAt(x + 9, y - 9) || blockedAt(x - 9, y + 9) || blockedAt(x + 9, y + 9)) {
            return true;
        }
        Rect body = new Rect(x - 10, y - 10, 20, 20);
        for (Actor o = this.objects.head; o != null; o = o.next) {
            if (o != a && o.solid && o.visible && o.state != 9 && Actor.overlap(body, o.box(0))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the camera up to 12 pixels toward where centerOn asked.
     */
    public void updateCamera() {
        if (!this.frozen) {
            this.cameraX += Actor.clamp(this.targetX - this.cameraX, 12);
            this.cameraY += Actor.clamp(this.targetY - this.cameraY, 12);
        }
    }

    /**
     * Aims the camera at (x, y), kept within the map.
     */
    public void centerOn(int x, int y) {
        this.targetX = Math.max(0, Math.min(x - GameConfig.screenWidth / 2, this.width - GameConfig.screenWidth));
        this.targetY = Math.max(0, Math.min(y - GameConfig.screenHeight / 2, this.height - GameConfig.screenHeight));
    }

    /**
     * Puts the camera on the hero at once.
     */
    void snapCamera() {
        Actor hero = this.scene.getMainHero();
        centerOn(hero.posX, hero.posY);
        this.cameraX = this.targetX;
        this.cameraY = this.targetY;
    }

    public void addEffect(Effect effect) {
        effect.map = this;
        this.objects.add(effect);
        this.scene.effects.addElement(effect);
    }

    void addBullet(Bullet bullet) {
        bullet.map = this;
        this.objects.add(bullet);
        this.scene.bullets.addElement(bullet);
    }

    void addDrop(Drop drop) {
        drop.map = this;
        this.objects.add(drop);
        this.scene.drops.addElement(drop);
    }

    public void removeMonster(Monster monster) {
        this.scene.monsters.removeElement(monster);
        this.objects.remove(monster);
    }

    /**
     * Draws the tiles, the objects from the top of the map down, the effects, and with hud the
     * HUD, shifted by (x, y).
     */
    public void paint(Graphics g, int x, int y, boolean hud) {
        int cx = this.cameraX - x, cy = this.cameraY - y, size = Actor.TILE;
        for (int r = Math.max(0, cy / size); r < this.rows.length && r * size < cy + GameConfig.screenHeight; r++) {
            for (int c = Math.max(0, cx / size); c < this.rows[r].length() && c * size < cx + GameConfig.screenWidth; c++) {
                ImageUtil.drawRegion(g, this.tiles, TILES.indexOf(this.rows[r].charAt(c)) * size, 0, size, size, c * size - cx, r * size - cy, 0);
            }
        }
        int n = 0;
        for (Actor a = this.objects.head; a != null; a = a.next) {
            n++;
        }
        Actor[] order = new Actor[n];
        n = 0;
        for (Actor a = this.objects.head; a != null; a = a.next) {
            int k = n++;
            for (; k > 0 && depth(order[k - 1]) > depth(a); k--) {
                order[k] = order[k - 1];
            }
            order[k] = a;
        }
        for (int i = 0; i < n; i++) {
            order[i].paint(g, cx, cy);
        }
        if (hud && !this.frozen) {
            this.scene.menu.paint(g);
        }
        if (this.scene.autoPlay) {
            this.scene.autoIcon.draw(g, GameConfig.screenWidth / 2, GameConfig.screenHeight / 2);
        }
    }

    private static int depth(Actor a) {
        return a instanceof Effect ? a.posY + 100000 : a.posY;
    }

    /**
     * Writes the map's file, the hero's place and facing, and each placed object's state,
     * position and HP.
     */
    public void save(InputEvent out) {
        Actor hero = this.scene.getMainHero();
        out.writeUTF(this.file);
        out.writeInt(hero.posX);
        out.writeInt(hero.posY);
        out.writeInt(hero.direction);
        out.writeInt(this.placed.size());
        for (int i = 0; i < this.placed.size(); i++) {
            Actor a = (Actor) this.placed.elementAt(i);
            out.writeInt(a.state);
            out.writeInt(a.posX);
            out.writeInt(a.posY);
            out.writeInt(a instanceof Monster ? ((Monster) a).hp : 0);
        }
    }

    /**
     * Reopens the saved map as SceneManager.load enters a map and puts back what save wrote;
     * fallen monsters stay gone.
     */
    public void load(DataInputStream in) throws IOException {
        SceneManager.load("/" + in.readUTF(), this.scene.getMainHero(), false);
        this.scene.moveHeroes(in.readInt(), in.readInt());
        this.scene.getMainHero().face(in.readInt());
        for (int i = in.readInt(), k = 0; k < i; k++) {
            Actor a = (Actor) this.placed.elementAt(k);
            int state = in.readInt();
            a.moveTo(in.readInt(), in.readInt());
            int hp = in.readInt();
            if (a instanceof Monster) {
                ((Monster) a).hp = hp;
                if (state == 9) {
                    removeMonster((Monster) a);
                }
            }
        }
        currentMapFile = this.file;
        init();
        snapCamera();
    }

    /**
     * Loads the tile images.
     */
    public void init() {
        if (this.tiles == null) {
            this.tiles = ResourceUtil.loadImage("/tiles.png");
        }
    }

    public void release() {
        this.tiles = null;
    }
}
