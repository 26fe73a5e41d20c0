/*
 * Plays whole games on the 洛阳 map, each begun through the title's new-game path, and checks
 * walking, collision, chests, NPCs, skills, potions, combat, drops, recovery points, saving,
 * triggers and map loading. Every test calls start, which builds a fresh game, clears scene and
 * core flags that shared state can carry over, places the hero by tile and runs four frames. Tiles
 * are 24 pixels and actors stand at tile * 24 + 12. As the tests use them, directions are 0 down,
 * 1 up, 2 left and 3 right. Results are read from the scene, PlayerStats, GameConfig and
 * MessageBox, or from a rendered 240x320 frame.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The map scene as the game joins it: a new game from the title, then keys and frames.
 */
public class MapSceneTest {
    /**
     * Set afresh by start at the beginning of each test.
     */
    private GameCore core;
    private MapScene scene;
    private Actor hero;
    private PlayerStats stats;

    /**
     * A new game with the hero on tile (x, y) of 洛阳 facing dir.
     */
    private void start(int x, int y, int dir) {
        // The fields below are set by hand because an earlier test can leave the scene
        // mid-dialogue or with recovery paid, a popup open, the game over, or GameCore.messageMode
        // on.
        core = Phone.newGame();
        scene = core.mainScreen;
        scene.state = 0;
        scene.dialogState = 0;
        scene.recoveryPaid = false;
        core.gameOver = false;
        core.popupOpen = false;
        GameCore.messageMode = false;
        hero = scene.getMainHero();
        stats = GameConfig.playerStats;
        // The camera is snapped after the move so the four frames start with the view already on
        // the hero's new tile.
        put(hero, x, y);
        hero.face(dir);
        scene.map.snapCamera();
        Phone.frames(4);
    }

    /**
     * Tile to pixel at the tile centre, so tile (5,10) is (132, 252).
     */
    private static void put(Actor a, int x, int y) {
        a.moveTo(x * 24 + 12, y * 24 + 12);
    }

    /**
     * Walks the map's linked object list from its head. n counts down only on matches, so n = 0
     * gives the first actor of that typeId and n = 1 the second; the result is null if there are
     * too few.
     */
    private Actor object(int typeId, int n) {
        for (Actor a = scene.map.objects.head; a != null; a = a.next) {
            if (a.typeId == typeId && n-- == 0) {
                return a;
            }
        }
        return null;
    }

    /**
     * First monster of the given kind in the scene's vector, or null. Kind 0 is used as the wolf
     * and kind 2 as the bandit.
     */
    private Monster monster(int kind) {
        for (int i = 0; i < scene.monsters.size(); i++) {
            if (((Monster) scene.monsters.elementAt(i)).kind == kind) {
                return (Monster) scene.monsters.elementAt(i);
            }
        }
        return null;
    }

    private static void key(int code) {
        Phone.press(code);
    }

    /**
     * Paints the current screen into a 240x320 image and returns its pixels row by row, so pixel
     * (x, y) is at index y * 240 + x.
     */
    private int[] shot() {
        Image image = Image.createImage(240, 320);
        core.paint(image.getGraphics());
        int[] rgb = new int[240 * 320];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
    }

    /**
     * Whether a pixel in the box is near color (text is smoothed).
     */
    private static boolean has(int[] rgb, int x0, int y0, int x1, int y1, int color) {
        // The distance sums the differences of the three low bytes (blue, green, red) and must
        // stay under 120, while alpha is ignored. A pixel 39 off in each channel (117) matches;
        // one 40 off (120) does not.
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                int p = rgb[y * 240 + x], d = 0;
                for (int shift = 0; shift < 24; shift += 8) {
                    d += Math.abs((p >> shift & 255) - (color >> shift & 255));
                }
                if (d < 120) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs frames until the hero's HP goes down; false after 120 frames.
     */
    private boolean untilHit() {
        // Stops at the first frame where HP differs from the start. A rise rather than a fall also
        // stops it, but then returns false.
        int hp = stats.hp;
        for (int i = 0; i < 120 && stats.hp == hp; i++) {
            Phone.frames(1);
        }
        return stats.hp < hp;
    }

    /**
     * Each step is one key press and three frames, which must move the hero one whole tile of 24
     * pixels. Right, down, left and up return it to the start, and the last key leaves direction
     * 1.
     */
    @Test
    public void walksTileByTileInFourDirections() {
        start(5, 10, 0);
        int x = hero.posX, y = hero.posY;
        key(Phone.RIGHT);
        Phone.frames(3);
        assertEquals(x + 24, hero.posX);
        key(Phone.DOWN);
        Phone.frames(3);
        assertEquals(y + 24, hero.posY);
        key(Phone.LEFT);
        Phone.frames(3);
        key(Phone.UP);
        Phone.frames(3);
        assertEquals(x, hero.posX);
        assertEquals(y, hero.posY);
        assertEquals(1, hero.direction);
    }

    /**
     * Tile 1 of row 10 is at x 36. A left step keeps the hero there but still turns it to
     * direction 2. A step down from (4,5) and a step left from (4,8) are refused in the same way.
     */
    @Test
    public void wallsWaterAndPeopleBlock() {
        start(1, 10, 0);
        key(Phone.LEFT);
        Phone.frames(3);
        assertEquals(36, hero.posX);
        assertEquals(2, hero.direction);
        put(hero, 4, 5);
        key(Phone.DOWN);
        Phone.frames(3);
        assertEquals(5 * 24 + 12, hero.posY);
        put(hero, 4, 8);
        key(Phone.LEFT);
        Phone.frames(3);
        assertEquals(4 * 24 + 12, hero.posX);
    }

    /**
     * After five steps right, cameraX equals posX minus 120, half the 240-pixel screen. The map
     * name is drawn near white somewhere in the box x 0-40, y 30-50 of a rendered frame.
     */
    @Test
    public void cameraFollowsAndTheMapNameShows() {
        start(5, 10, 3);
        for (int i = 0; i < 5; i++) {
            key(Phone.RIGHT);
            Phone.frames(3);
        }
        Phone.frames(10);
        assertEquals(hero.posX - 120, scene.map.cameraX);
        assertEquals("洛阳", scene.map.name);
        assertTrue(has(shot(), 0, 30, 40, 50, 0xffffff));
    }

    /**
     * Facing down from (2,11), the chest is in front. Fire opens it at once, bags the item, shows
     * the message and records the flag named after the map file and chest tile. Trap's constructor
     * reads that flag, so the chest stays open when rebuilt.
     */
    @Test
    public void fireOpensTheChestInFrontIntoTheBag() {
        start(2, 11, 0);
        Trap chest = (Trap) object(Actor.CHEST, 0);
        assertFalse(chest.opened);
        key(Phone.FIRE);
        assertTrue(chest.opened);
        assertTrue(GameConfig.bag.has("大还丹"));
        assertEquals("得到大还丹", MessageBox.text);
        assertTrue(GameConfig.eventFlags.containsKey("map1.map:2,12"));
    }

    /**
     * From (7,12) facing up, fire switches straight to the menu on page 12.
     */
    @Test
    public void fireBesideARecoveryPointOpensTheSavePage() {
        start(7, 12, 1);
        key(Phone.FIRE);
        assertSame(core.menu, core.current);
        assertEquals(12, core.menu.state);
    }

    /**
     * At (4,8) facing left, an NPC's caption shows as a pixel of colour 1148086 on the row at
     * lineHeight + 2, and fire talks instead of attacking. Facing right, with the popup flag
     * cleared by hand, fire held across a frame starts an attack. At (10,10) that row no longer
     * holds the colour.
     */
    @Test
    public void fireTalksToTheNpcInFrontElseAttacksAndNearNpcsShowTheirCaption() {
        start(4, 8, 2);
        assertTrue(has(shot(), 0, GameConfig.lineHeight + 2, 240, GameConfig.lineHeight + 3, 1148086));
        key(Phone.FIRE);
        assertEquals("城外野狼成群，少侠小心。", MessageBox.text);
        assertFalse(hero.attacking);
        hero.face(3);
        core.popupOpen = false;
        core.keyPressed(Phone.FIRE);
        Phone.frames(1);
        core.keyReleased(Phone.FIRE);
        assertTrue(hero.attacking);
        put(hero, 10, 10);
        assertFalse(has(shot(), 0, GameConfig.lineHeight + 2, 240, GameConfig.lineHeight + 3, 1148086));
    }

    /**
     * Fire at the NPCs in row 3, seen from row 4, behaves by column. Column 6 opens page 7 with
     * currencyMode 0, column 9 opens page 7 with currencyMode 1, and column 16 opens page 10. Each
     * case starts a fresh game.
     */
    @Test
    public void npcsOpenTheShopInBothCurrenciesAndTheEnhancePage() {
        start(6, 4, 1);
        key(Phone.FIRE);
        assertSame(core.menu, core.current);
        assertEquals(7, core.menu.state);
        assertEquals(0, core.menu.currencyMode);
        start(9, 4, 1);
        key(Phone.FIRE);
        assertEquals(7, core.menu.state);
        assertEquals(1, core.menu.currencyMode);
        start(16, 4, 1);
        key(Phone.FIRE);
        assertEquals(10, core.menu.state);
    }

    /**
     * The MP sums show that keys '3', '1', '7' and '9' cast skills 0, 1, 2 and 3. Key '1' charges
     * skillCost(1, 0) and starts its cooldown, so a second '1' ten frames later charges nothing.
     * Skill 3 at level 0 refuses with 需要学习. At level 1 with no MP it refuses with 真气不足, takes
     * nothing and leaves its cooldown at -5. With 100 MP it charges skillCost(3, 1).
     */
    @Test
    public void skillKeysCostMpStartTheCooldownAndNeedLearning() {
        start(5, 10, 3);
        int mp = stats.mp;
        key('1');
        assertEquals(mp - Calc.skillCost(1, 0), stats.mp);
        assertTrue(GameConfig.skillCooldown[0] > 0);
        Phone.frames(10);
        key('1');
        assertEquals(mp - Calc.skillCost(1, 0), stats.mp);
        key('3');
        assertEquals(1, scene.bullets.size());
        Phone.frames(10);
        key('7');
        assertEquals(mp - Calc.skillCost(1, 0) - Calc.skillCost(0, 0) - Calc.skillCost(2, 0), stats.mp);
        key('9');
        assertEquals("需要学习", MessageBox.text);
        GameConfig.skillLevels[3] = 1;
        stats.mp = 0;
        Phone.frames(10);
        key('9');
        assertEquals("真气不足", MessageBox.text);
        assertEquals(0, stats.mp);
        key(Phone.FIRE);
        key('9');
        assertEquals(-5, GameConfig.skillCooldown[3]);
        stats.mp = 100;
        key(Phone.FIRE);
        key('9');
        assertEquals(100 - Calc.skillCost(3, 1), stats.mp);
    }

    /**
     * Readiness is strict. At -4 the key does nothing and costs no MP; at -5 it charges
     * skillCost(2, 0) and puts three bullets in the scene.
     */
    @Test
    public void aSkillIsReadyOnlyBelowMinusFour() {
        start(5, 10, 3);
        GameConfig.skillCooldown[2] = -4;
        int mp = stats.mp;
        key('7');
        assertEquals(mp, stats.mp);
        GameConfig.skillCooldown[2] = -5;
        key('7');
        assertEquals(mp - Calc.skillCost(2, 0), stats.mp);
        assertEquals(3, scene.bullets.size());
    }

    /**
     * '*' drinks the HP potion (10 to 60) and '#' the MP potion (10 to 40). Afterwards the bag
     * holds no 金创药 and hpPotionId falls back to -1. With autoPotion on, HP of exactly half of stat
     * 7 draws nothing over 20 frames, while 30 HP rises to 130. autoPotion is switched off before
     * the assert because GameConfig is static.
     */
    @Test
    public void potionKeysAndAutoPotionBelowHalf() {
        start(5, 10, 0);
        GameConfig.bag.add(new Item(0));
        GameConfig.bag.add(new Item(5));
        GameConfig.hpPotionId = 0;
        GameConfig.mpPotionId = 5;
        stats.hp = 10;
        stats.mp = 10;
        key('*');
        key('#');
        assertEquals(60, stats.hp);
        assertEquals(40, stats.mp);
        assertFalse(GameConfig.bag.has("金创药"));
        assertEquals(-1, GameConfig.hpPotionId);
        GameConfig.bag.add(new Item(1));
        GameConfig.autoPotion = true;
        stats.hp = stats.getStat(7) / 2;
        Phone.frames(20);
        assertEquals(stats.getStat(7) / 2, stats.hp);
        stats.hp = 30;
        Phone.frames(20);
        GameConfig.autoPotion = false;
        assertEquals(130, stats.hp);
    }

    /**
     * Runs frames until a's push is over; the farthest it got from (x, y), in pixels.
     */
    private static int pushed(Actor a, int x, int y) {
        // Distances are Manhattan (|dx| + |dy|) and the starting distance counts, so a push of 10
        // pixels straight sideways gives 10. The loop ends once knockX and knockY are both 0, or
        // after 20 frames.
        int far = Math.abs(a.posX - x) + Math.abs(a.posY - y);
        for (int i = 0; i < 20 && (a.knockX != 0 || a.knockY != 0); i++) {
            Phone.frames(1);
            far = Math.max(far, Math.abs(a.posX - x) + Math.abs(a.posY - y));
        }
        return far;
    }

    /**
     * The wolf on the right pushes the hero 10 pixels and the bandit above pushes it 20. The hero
     * keeps facing right and, a few frames later, is back on a tile centre: at x after the
     * 10-pixel push, one tile down (y + 24) after the 20-pixel one. The hero's attack pushes the
     * 999-HP wolf 12 pixels before it settles on tile 12. Last, a hit taken at (22,5) still lets
     * the hero walk up and right into the map change at (22,4).
     */
    @Test
    public void monstersHitAndPushByKindAndThePushedStandOnATileAfter() {
        start(10, 10, 3);
        Monster wolf = monster(0);
        put(wolf, 11, 10);
        int x = hero.posX;
        assertTrue(untilHit());
        assertEquals(10, pushed(hero, x, hero.posY));
        assertEquals(3, hero.direction);
        Phone.frames(3);
        assertEquals(x, hero.posX);
        put(wolf, 1, 1);
        Monster bandit = monster(2);
        put(bandit, 10, 9);
        int y = hero.posY;
        assertTrue(untilHit());
        assertEquals(20, pushed(hero, hero.posX, y));
        Phone.frames(3);
        assertEquals(y + 24, hero.posY);
        put(bandit, 1, 3);
        put(hero, 10, 10);
        hero.face(3);
        put(wolf, 11, 10);
        wolf.hp = 999;
        key(Phone.FIRE);
        assertEquals(12, pushed(wolf, 11 * 24 + 12, wolf.posY));
        Phone.frames(4);
        assertEquals(12 * 24 + 12, wolf.posX);
        put(wolf, 22, 6);
        put(hero, 22, 5);
        hero.face(0);
        wolf.face(1);
        assertTrue(untilHit());
        put(wolf, 1, 1);
        Phone.frames(6);
        key(Phone.UP);
        Phone.frames(3);
        key(Phone.RIGHT);
        Phone.frames(4);
        assertEquals("薛夫人府", scene.map.name);
    }

    /**
     * A one-HP wolf dies from one fire press, entering state 9 and leaving three drops. Within 60
     * frames it is gone from the monster list and the drops are gathered for 30 silver and a 狼牙. A
     * one-HP bandit three tiles away falls to the bullet from key '3'.
     */
    @Test
    public void attacksAndBulletsKillMonstersThatDropAndPayOut() {
        start(10, 10, 3);
        Monster wolf = monster(0);
        put(wolf, 11, 10);
        wolf.hp = 1;
        key(Phone.FIRE);
        assertEquals(9, wolf.state);
        assertEquals(3, scene.drops.size());
        int silver = PlayerStats.silver;
        Phone.frames(60);
        assertFalse(scene.monsters.contains(wolf));
        assertEquals(0, scene.drops.size());
        assertEquals(silver + 30, PlayerStats.silver);
        assertTrue(GameConfig.bag.has("狼牙"));
        Monster bandit = monster(2);
        put(bandit, 14, 10);
        bandit.hp = 1;
        key('3');
        Phone.frames(10);
        assertEquals(9, bandit.state);
    }

    /**
     * An experience drop worth 50, placed 30 pixels right of the hero, is collected within 40
     * frames and takes a new game's hero to level 2 with the level-up message.
     */
    @Test
    public void experienceLevelsTheHeroUp() {
        start(10, 10, 0);
        Item exp = new Item(Item.EXP);
        exp.expValue = 50;
        scene.map.addDrop(new Drop(exp, hero.posX + 30, hero.posY, hero));
        Phone.frames(40);
        assertEquals(2, stats.level);
        assertEquals("主角升到了2级", MessageBox.text);
    }

    /**
     * All four drops carry 7 gold, 9 spirit and 5 experience, yet silver rises by only 7 and
     * spirit by only 9. Experience ends at 20 with doubleExp on, and item 40 lands in the bag as
     * 狼牙. doubleExp is static, so it is cleared before any assert can fail.
     */
    @Test
    public void dropsPayMoneySpiritItemsAndDoubledExperience() {
        start(10, 10, 0);
        int[] ids = {Item.MONEY, Item.SPIRIT, Item.EXP, 40};
        for (int i = 0; i < ids.length; i++) {
            Item it = new Item(ids[i]);
            it.goldReward = 7;
            it.spiritValue = 9;
            it.expValue = 5;
            scene.map.addDrop(new Drop(it, hero.posX, hero.posY + 20, hero));
        }
        int silver = PlayerStats.silver, spirit = stats.spirit;
        GameCore.doubleExp = true;
        Phone.frames(40);
        GameCore.doubleExp = false;
        assertEquals(silver + 7, PlayerStats.silver);
        assertEquals(spirit + 9, stats.spirit);
        assertEquals(20, stats.exp);
        assertTrue(GameConfig.bag.has("狼牙"));
    }

    /**
     * At (8,12) with 1 HP, the fee dialogue (dialogState 1) opens after one frame. At level 20 the
     * left soft key pays 175 silver and stays on the map. 35 frames later HP has gained two tenths
     * of stat 7: stat 7 of 400 gives 1 + 80 = 81. Stepping away and back asks again. The right
     * soft key declines (dialogState 2), leaving HP and silver as they were. 54 silver is too
     * little: the message shows and no healing follows.
     */
    @Test
    public void aRecoveryPointAsksItsFeeLeftPaysIfTheSilverCoversItAndHealsRightDeclines() {
        start(8, 12, 0);
        stats.level = 20;
        stats.hp = 1;
        Phone.frames(1);
        assertEquals(1, scene.dialogState);
        int silver = PlayerStats.silver;
        key(Phone.LEFT_SOFT);
        assertEquals(silver - 175, PlayerStats.silver);
        assertSame(scene, core.current);
        Phone.frames(35);
        assertEquals(1 + stats.getStat(7) / 10 * 2, stats.hp);
        put(hero, 5, 10);
        Phone.frames(1);
        put(hero, 8, 12);
        stats.hp = 1;
        Phone.frames(1);
        assertEquals(1, scene.dialogState);
        start(8, 12, 0);
        stats.hp = 1;
        Phone.frames(1);
        key(Phone.RIGHT_SOFT);
        Phone.frames(25);
        assertEquals(2, scene.dialogState);
        assertEquals(1, stats.hp);
        assertEquals(silver, PlayerStats.silver);
        start(8, 12, 0);
        stats.hp = 1;
        PlayerStats.silver = 54;
        Phone.frames(1);
        key(Phone.LEFT_SOFT);
        assertEquals(54, PlayerStats.silver);
        assertEquals("银两不够", MessageBox.text);
        Phone.frames(25);
        assertEquals(1, stats.hp);
    }

    /**
     * Key '0' fills index 1 of saveExists, the second slot, shows the auto-save message and leaves
     * saveMode at 0.
     */
    @Test
    public void keyZeroSavesToTheSecondSlot() {
        start(5, 10, 0);
        GameConfig.saveExists[1] = false;
        key('0');
        assertEquals("已自动记录在第二存档", MessageBox.text);
        assertTrue(GameConfig.saveExists[1]);
        assertEquals(0, GameConfig.saveMode);
    }

    /**
     * A 1-HP hero hit by the wolf falls (hero state 9) and the scene asks to revive (scene state
     * 1). With 2000 spirit the left soft key revives: scene and hero return to state 0, spirit
     * drops to 0 and the level reads 2. A second fall with no spirit shows 心法不够 and sets
     * exitPending. Fire then reaches title state 3, with highlightRow moved from 0 to 1. Giving up
     * with the right soft key also sets exitPending, and the test clears it by hand because start
     * does not reset it.
     */
    @Test
    public void theHerosFallAsksToReviveForSpiritOrGivesUp() {
        start(10, 10, 3);
        put(monster(0), 11, 10);
        stats.hp = 1;
        untilHit();
        assertEquals(9, hero.state);
        assertEquals(1, scene.state);
        stats.spirit = 2000;
        key(Phone.LEFT_SOFT);
        assertEquals(0, scene.state);
        assertEquals(2, stats.level);
        assertEquals(0, stats.spirit);
        assertEquals(0, hero.state);
        stats.hp = 1;
        untilHit();
        key(Phone.LEFT_SOFT);
        assertEquals("心法不够", MessageBox.text);
        assertTrue(scene.exitPending);
        core.titleScreen.highlightRow = 0;
        key(Phone.FIRE);
        assertSame(core.titleScreen, core.current);
        assertEquals(3, core.titleScreen.state);
        assertEquals(1, core.titleScreen.highlightRow);
        assertEquals(0, scene.state);
        start(10, 10, 3);
        put(monster(0), 11, 10);
        stats.hp = 1;
        untilHit();
        key(Phone.RIGHT_SOFT);
        assertTrue(scene.exitPending);
        scene.exitPending = false;
    }

    /**
     * The left soft key opens menu page 0. The right soft key only shows 请先正版验证 unless
     * GameCore.messageMode is true; then it opens page 16. messageMode is put back at once because
     * it is static.
     */
    @Test
    public void softKeysOpenTheMenuAndTheMallOnlyWhenVerified() {
        start(5, 10, 0);
        key(Phone.LEFT_SOFT);
        assertSame(core.menu, core.current);
        assertEquals(0, core.menu.state);
        start(5, 10, 0);
        key(Phone.RIGHT_SOFT);
        assertSame(scene, core.current);
        assertEquals("请先正版验证", MessageBox.text);
        GameCore.messageMode = true;
        key(Phone.RIGHT_SOFT);
        GameCore.messageMode = false;
        assertSame(core.menu, core.current);
        assertEquals(16, core.menu.state);
    }

    /**
     * Each trigger is reached by one step from a fresh game, then four frames, because
     * Trigger.check fires only when the hero enters its area. Right from (22,4) loads map5.map as
     * 薛夫人府 with the hero at x 36. Down from (10,16) sets weather 1. Left from (3,17) starts
     * auto-play, which freezes the map and is over within 45 frames. Left from (3,1) opens menu
     * page 13, and right from (20,2) opens page 15.
     */
    @Test
    public void triggersChangeTheMapTheWeatherAutoPlayAndOpenTutorials() {
        start(22, 4, 3);
        key(Phone.RIGHT);
        Phone.frames(4);
        assertEquals("薛夫人府", scene.map.name);
        assertEquals("map5.map", SaveSlots.currentMapFile);
        assertEquals(36, hero.posX);
        start(10, 16, 0);
        key(Phone.DOWN);
        Phone.frames(4);
        assertEquals(1, scene.weatherType);
        start(3, 17, 2);
        key(Phone.LEFT);
        Phone.frames(4);
        assertTrue(scene.autoPlay);
        assertTrue(scene.map.frozen);
        Phone.frames(45);
        assertFalse(scene.autoPlay);
        start(3, 1, 2);
        key(Phone.LEFT);
        Phone.frames(4);
        assertSame(core.menu, core.current);
        assertEquals(13, core.menu.state);
        start(20, 2, 3);
        key(Phone.RIGHT);
        Phone.frames(4);
        assertEquals(15, core.menu.state);
    }

    /**
     * Map 1 is 576 pixels wide (24 tiles of 24), with three monsters and six triggers. Loading
     * map5.map with -1, -1 puts the hero on tile (2,8) with two monsters, weather 2 and the
     * overlay on, keeping the map scene current. Loading map1.map with 100, 60 puts the hero at
     * those pixel coordinates and turns the overlay off.
     */
    @Test
    public void mapsLoadFromTheirFilesAndFromTheWorldMap() {
        start(5, 10, 0);
        assertEquals(1, GameState.getMapId());
        assertEquals(576, scene.map.width);
        assertEquals(3, scene.monsters.size());
        assertEquals(6, scene.map.triggers.size());
        MessageBox.loadMapFile(core, "map5.map", -1, -1);
        assertEquals(5, GameState.getMapId());
        assertEquals(2 * 24 + 12, hero.posX);
        assertEquals(8 * 24 + 12, hero.posY);
        assertEquals(2, scene.monsters.size());
        assertEquals(2, scene.weatherType);
        assertTrue(scene.overlayEnabled);
        assertSame(scene, core.current);
        MessageBox.loadMapFile(core, "map1.map", 100, 60);
        assertEquals(100, hero.posX);
        assertFalse(scene.overlayEnabled);
    }

    /**
     * blocked takes pixel coordinates. (12, 252) is tile (0,10) and (10000, 0) lies outside the
     * 576-pixel map; both are blocked, while tile (8,12) is free. The chest at (2,12) is adjacent
     * but not faced from the diagonal (3,11), faced from (2,11) looking down, and not adjacent
     * from (4,12). A one-pixel collides check is false for the standing hero but true once
     * attacking is set.
     */
    @Test
    public void collisionBoxesFacingAndAdjacency() {
        start(5, 10, 0);
        SaveSlots map = scene.map;
        assertTrue(map.blocked(hero, 12, 252));
        assertTrue(map.blocked(hero, 4 * 24 + 12, 6 * 24 + 12));
        assertTrue(map.blocked(hero, 3 * 24 + 12, 8 * 24 + 12));
        assertFalse(map.blocked(hero, 8 * 24 + 12, 12 * 24 + 12));
        assertTrue(map.blocked(hero, 10000, 0));
        Actor chest = object(Actor.CHEST, 0);
        put(hero, 3, 11);
        hero.face(0);
        assertFalse(hero.isFacing(chest));
        assertTrue(hero.isAdjacent(chest));
        put(hero, 2, 11);
        assertTrue(hero.isFacing(chest));
        put(hero, 4, 12);
        assertFalse(hero.isAdjacent(chest));
        put(hero, 2, 11);
        assertFalse(hero.collides(chest, 1, 0));
        hero.attacking = true;
        assertTrue(hero.collides(chest, 1, 0));
    }

    /**
     * react with the wolf as source takes 20 minus a third of stat 4: stat 4 of 12 costs 20 - 4 =
     * 16 HP. With statValues[2] set to 1000, a wolf beside the hero does no damage in 60 frames
     * while effects still appear. The value is set back to 5 afterwards because it is static.
     */
    @Test
    public void hitsCostPowerLessAThirdOfTheDefenceAndStatFiveDodges() {
        start(10, 10, 3);
        Monster wolf = monster(0);
        int hp = stats.hp;
        hero.react(0, 0, wolf);
        assertEquals(hp - (20 - stats.getStat(4) / 3), stats.hp);
        put(wolf, 11, 10);
        PlayerStats.statValues[2] = 1000;
        int effects = 0;
        hp = stats.hp;
        for (int i = 0; i < 60; i++) {
            Phone.frames(1);
            effects = Math.max(effects, scene.effects.size());
        }
        PlayerStats.statValues[2] = 5;
        assertEquals(hp, stats.hp);
        assertTrue(effects > 0);
    }

    /**
     * The wolf is killed and the bandit set to 99 HP before saving slot 0. Loading map5.map and
     * then slot 0 must bring back 洛阳 from map1.map, the hero on tile (7,9), only two monsters with
     * the dead wolf still gone, the bandit's 99 HP and a hero actor in the object list. scene and
     * hero are fetched again so the asserts read what the load left in place.
     */
    @Test
    public void aSavedGameRestoresTheMapHeroAndFallenMonsters() {
        start(10, 10, 3);
        Monster wolf = monster(0);
        put(wolf, 11, 10);
        wolf.hp = 1;
        key(Phone.FIRE);
        Phone.frames(40);
        put(hero, 7, 9);
        Monster bandit = monster(2);
        bandit.hp = 99;
        core.saveSystem.save(0);
        MessageBox.loadMapFile(core, "map5.map", -1, -1);
        core.saveSystem.load(0);
        scene = core.mainScreen;
        hero = scene.getMainHero();
        assertEquals("洛阳", scene.map.name);
        assertEquals("map1.map", SaveSlots.currentMapFile);
        assertEquals(7 * 24 + 12, hero.posX);
        assertEquals(2, scene.monsters.size());
        assertEquals(99, monster(2).hp);
        assertNotNull(object(Actor.HERO, 0));
    }
}
