/*
 * Drives the in-game menu through the headless phone and checks each page by pressing keys, then
 * reading back the shared static game state. Most tests call open(page); press, hold and
 * Phone.frames then advance the game one tick-and-paint at a time. Results are read in several
 * ways: from static fields of GameConfig, PlayerStats and GameState; from the menu's text lines;
 * from the latest notice; or by reflection from private menu fields. The game instance and all
 * that static state live on from test to test. A test that turns on a flag the others do not
 * reset, as the mall test does with billing and double experience, clears it again in a finally
 * block.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import billing.Billing;
import org.junit.Test;

/**
 * The in-game menu as the game joins it: a new game from the title, the menu opened from the
 * map (or on a page, as the map's objects open it), then keys and frames; then the rules the
 * pages rest on.
 */
public class MenuTest {
    /**
     * Set by open or by a new game in each test that drives keys; tests that only call static
     * helpers leave it as it was.
     */
    private GameCore core;
    /**
     * The same object as core.menu; cached so assertions can read its page state and text lines
     * directly.
     */
    private GameMenuScreen menu;

    /**
     * A new game with the menu open on page, as the map opens it.
     */
    private void open(int page) {
        // A fresh game from the title resets the stats, bag and equipment the page tests then
        // change.
        core = Phone.newGame();
        // These three flags may be left set by starting the new game; clearing them before the
        // screen switch keeps them out of the menu.
        core.popupOpen = false;
        core.noticeShown = false;
        GameCore.messageMode = false;
        menu = core.menu;
        core.switchScreen(menu, false, true, false);
        // Zeroed so the page starts with no queued action and no exit request from an earlier
        // test.
        menu.pendingAction = 0;
        menu.exitRequested = 0;
        menu.setState(page);
        // One frame lets the page run its set-up before the first key arrives.
        Phone.frames(1);
    }

    /**
     * Holds key down for n frames, then lets it go for one more.
     */
    private void hold(int key, int n) {
        // Unlike Phone.press, the key stays down across n frames, so key repeat can fire; the
        // release is followed by one frame so the last step is processed.
        core.keyPressed(key);
        Phone.frames(n);
        core.keyReleased(key);
        Phone.frames(1);
    }

    private static void press(int key, int times) {
        // Each Phone.press costs two frames, so pressing FIRE 2 times runs four frames.
        for (int i = 0; i < times; i++) {
            Phone.press(key);
        }
    }

    /**
     * Joins the lines with no separator, so a wrapped message compares as one string; an empty
     * Vector gives "".
     */
    private static String text(Vector lines) {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            s.append(lines.elementAt(i));
        }
        return s.toString();
    }

    private static String lastNotice() {
        // Returns null when there are no notices, so the equals check in waitForNotice is simply
        // false rather than failing.
        return GameState.notices.isEmpty() ? null : ((Notice) GameState.notices.lastElement()).text;
    }

    private static void waitForNotice(String text) {
        // Polls up to 200 frames for the newest notice to match, then asserts, so a notice that
        // never comes fails with the last text seen.
        for (int i = 0; i < 200 && !text.equals(lastNotice()); i++) {
            Phone.frames(1);
        }
        assertEquals(text, lastNotice());
    }

    /**
     * Counts units in items, which holds one entry per unit, rather than in slots, which hold one
     * entry per kind.
     */
    private static int units(String name) {
        int n = 0;
        for (int i = 0; i < GameConfig.bag.items.size(); i++) {
            n += ((Item) GameConfig.bag.items.elementAt(i)).name.equals(name) ? 1 : 0;
        }
        return n;
    }

    private static void give(String name, int n) {
        for (int i = 0; i < n; i++) {
            // A new Item per unit; the bag groups equal kinds into one slot, as
            // bagKeepsUnitsAndOneSlotPerKind checks.
            GameConfig.bag.add(new Item(name));
        }
    }

    @Test
    public void leftSoftOnTheMapOpensTheRingAndRightSoftLeaves() {
        core = Phone.newGame();
        // Ten frames let the new game settle on the map before the left soft key opens the menu.
        Phone.frames(10);
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.LEFT_SOFT);              // the status rows start over
        assertSame(core.menu, core.current);
        assertEquals(0, core.menu.state);
        // Seven pages in a ring: at i = 7 the expected page is 7 % 7 = 0, so RIGHT from page 6
        // wraps to 0.
        for (int i = 1; i <= 7; i++) {
            Phone.press(Phone.RIGHT);
            assertEquals(i % 7, core.menu.state);
        }
        // From page 0, LEFT wraps back to page 6.
        Phone.press(Phone.LEFT);
        assertEquals(6, core.menu.state);
        Phone.press(Phone.RIGHT_SOFT);
        assertSame(core.mainScreen, core.current);
    }

    @Test
    public void statusPageSpendsAttributePoints() {
        open(0);
        // One point to spend: DOWN selects row 1, and the two FIRE presses spend it, raising that
        // row to 6 and stat 7 by 10.
        PlayerStats.statPoints = 1;
        int maxHp = GameConfig.playerStats.getStat(7);
        Phone.press(Phone.DOWN);
        press(Phone.FIRE, 2);
        assertEquals(6, PlayerStats.statValues[1]);
        assertEquals(0, PlayerStats.statPoints);
        assertEquals(maxHp + 10, GameConfig.playerStats.getStat(7));
    }

    /**
     * The menu's private field name, which its page paints.
     */
    private Object field(String name) throws Exception {
        // The fields are private, so setAccessible is needed before get; int fields come back
        // boxed, which assertEquals compares as Integer.
        Field field = GameMenuScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(menu);
    }

    @Test
    public void equipmentPageWrapsOverTheSlotsAndDescribesEachSlotsItem() throws Exception {
        open(0);
        Item armour = new Item("炎帝战甲");
        // Slot 1 gets a known item and slot 2 is emptied, so the three descriptions differ: slot
        // 0's own item, the armour's text, then "无属性" for the empty slot.
        GameState.equipped[1] = armour;
        GameState.equipped[2] = null;
        menu.setState(1);
        assertEquals(GameState.equipped[0].description, text((Vector) field("popupLines")));
        Phone.press(Phone.DOWN);
        assertEquals(1, field("equipIndex"));
        assertEquals(armour.description, text((Vector) field("popupLines")));
        Phone.press(Phone.DOWN);
        assertEquals("无属性", text((Vector) field("popupLines")));
        // DOWN from the last slot wraps to 0 and UP from 0 wraps to 2; the page itself stays 1.
        Phone.press(Phone.DOWN);
        assertEquals(0, field("equipIndex"));
        Phone.press(Phone.UP);
        assertEquals(2, field("equipIndex"));
        assertEquals("无属性", text((Vector) field("popupLines")));
        assertEquals(1, menu.state);
    }

    @Test
    public void skillPageUpgradesWithSpiritOrSaysWhatIsMissing() {
        open(2);
        // 15 spirit covers the first upgrade at 10: the first FIRE shows the cost question, the
        // second pays, leaving 5.
        GameConfig.playerStats.spirit = 15;
        Phone.press(Phone.FIRE);
        assertEquals("升级剑气技能需要10心法是否升级？", text(menu.textLines));
        Phone.press(Phone.FIRE);
        assertEquals(1, GameConfig.skillLevels[0]);
        assertEquals(5, GameConfig.playerStats.spirit);
        // At level 1 the next upgrade costs 15 and only 5 is left, so the question becomes the
        // shortfall message and the level stays 1.
        press(Phone.FIRE, 2);
        assertEquals("心法不足，需要15心法。", text(menu.textLines));
        assertEquals(1, GameConfig.skillLevels[0]);
        // Skill 3 at level 1 is expected to count as fully upgraded, so FIRE on row 3 gives a
        // notice instead of a question.
        GameConfig.skillLevels[3] = 1;
        press(Phone.DOWN, 3);
        Phone.press(Phone.FIRE);
        assertEquals("技能已满级，无需升级", lastNotice());
    }

    @Test
    public void bagUsesEachKindOfItem() throws Exception {
        open(0);
        PlayerStats stats = GameConfig.playerStats;
        give("金创药", 2);
        stats.hp = 10;
        menu.setState(3);
        // Two FIRE presses: the first opens the item's choices, the second takes the top one,
        // which uses the item; here 10 HP becomes 60 and one of two potions is gone.
        press(Phone.FIRE, 2);
        assertEquals(60, stats.hp);
        assertEquals(1, units("金创药"));

        GameConfig.bag = new ItemBag();
        give("啃的鸡", 1);
        menu.setState(3);
        // Using this item raises the level to 2 and removes its only unit, leaving no slot.
        press(Phone.FIRE, 2);
        assertEquals(2, stats.level);
        assertEquals(0, GameConfig.bag.slots.size());

        give("宝箱钥匙", 1);
        give("神秘宝箱", 1);
        int silver = PlayerStats.silver;
        menu.setState(3);
        // The key and the chest are both used up; the reward is either silver or an item, so
        // either condition passes.
        press(Phone.FIRE, 2);
        assertFalse(GameConfig.bag.has("宝箱钥匙") || GameConfig.bag.has("神秘宝箱"));
        assertTrue(PlayerStats.silver > silver || GameConfig.bag.items.size() > 0);

        GameConfig.bag = new ItemBag();
        give("十全补丹", 1);
        menu.setState(3);
        // This item raises stat rows 0 and 3 from 5 to 6.
        press(Phone.FIRE, 2);
        assertEquals(6, PlayerStats.statValues[0]);
        assertEquals(6, PlayerStats.statValues[3]);

        // The last item at the end of the list is used: the four rows shown keep the new last.
        GameConfig.bag = new ItemBag();
        give("止血散", 1);
        give("续命丹", 1);
        give("回春丹", 1);
        give("九转还魂丹", 1);
        give("清心丹", 1);
        give("金创药", 1);
        stats.hp = 10;
        menu.setState(3);
        // Six kinds, cursor on index 0: UP wraps it to index 5. Using that last item leaves five,
        // so the cursor moves to index 4 and the scroll to 1, showing rows 1 to 4.
        Phone.press(Phone.UP);
        press(Phone.FIRE, 2);
        assertFalse(GameConfig.bag.has("金创药"));
        assertEquals(4, field("bagIndex"));
        assertEquals(1, field("bagScroll"));
    }

    @Test
    public void bagSetsAHotkeyAndSellsWithTheQuantityDialog() {
        open(0);
        give("清心丹", 1);
        give("金创药", 20);
        menu.setState(3);
        // FIRE on the first kind opens its choices and the second choice sets the hotkey, so that
        // kind's id, 5, becomes the mana-potion hotkey.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(5, GameConfig.mpPotionId);

        int silver = PlayerStats.silver;
        // DOWN moves to the 20-unit kind; FIRE, two DOWNs and FIRE choose selling and open the
        // quantity dialog at 1.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        press(Phone.DOWN, 2);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT);   // 1 wraps to all 20
        Phone.press(Phone.RIGHT);  // and back to 1
        // Held for 7 frames: one step on the press, then one a frame after 5 frames; the frame in
        // which the key goes up steps once more, then the repeat stops.
        hold(Phone.RIGHT, 7);
        // Ten idle frames show the repeat has stopped: the quantity is still 5. Five units at 10
        // silver each add 50, leaving 15 units.
        Phone.frames(10);
        Phone.press(Phone.FIRE);
        assertEquals(silver + 5 * 10, PlayerStats.silver);
        assertEquals(15, units("金创药"));
    }

    @Test
    public void catalogShowsEachItemsInfo() {
        open(4);
        // The page text is the item's info with each '|' removed; the page opens on item 27, and
        // UP wraps to item 52.
        assertEquals(new Item(27).getInfo().replace("|", ""), text(menu.textLines));
        Phone.press(Phone.UP);
        assertEquals(new Item(52).getInfo().replace("|", ""), text(menu.textLines));
    }

    @Test
    public void missionPageFollowsTheMapFromMissionGuild() {
        open(0);
        // The mission text follows the map id: maps 5 and 3 give their own texts, and map 0 gives
        // no lines at all.
        core.mainScreen.map.id = 5;
        menu.setState(5);
        assertTrue(text(menu.textLines).startsWith("薛夫人府深宅大院"));
        core.mainScreen.map.id = 3;
        menu.setState(5);
        assertTrue(text(menu.textLines).startsWith("你本是"));
        core.mainScreen.map.id = 0;
        menu.setState(5);
        assertEquals("", text(menu.textLines));
    }

    @Test
    public void systemPageLoadsTogglesAndShowsHelp() {
        open(6);
        boolean sound = GameConfig.soundOn;
        // Row 0 opens the load page (8); RIGHT_SOFT returns to the system page.
        Phone.press(Phone.FIRE);
        assertEquals(8, menu.state);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.DOWN);
        // Row 1 toggles sound on each FIRE, so two presses restore the starting value; row 2
        // toggles automatic potions.
        Phone.press(Phone.FIRE);
        assertEquals(!sound, GameConfig.soundOn);
        Phone.press(Phone.FIRE);
        assertEquals(sound, GameConfig.soundOn);
        boolean auto = GameConfig.autoPotion;
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(!auto, GameConfig.autoPotion);
        Phone.press(Phone.DOWN);
        // Row 3 opens help as page 9, sharing the title screen's page counter; DOWN turns to page
        // 1 only when more than one page exists.
        core.titleScreen.helpPage = 0;
        Phone.press(Phone.FIRE);
        assertEquals(9, menu.state);
        Phone.press(Phone.DOWN);
        assertEquals(MainMenuScreen.helpPageCount > 1 ? 1 : 0, core.titleScreen.helpPage);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(6, menu.state);
    }

    @Test
    public void returnToTitleThenANewGameStarts() {
        open(6);
        // UP from row 0 wraps to the last row, which asks for confirmation as state 14.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals(14, menu.state);
        // Confirming returns to the title, and the menu's atlas is set to null.
        Phone.press(Phone.LEFT_SOFT);
        assertSame(core.titleScreen, core.current);
        assertNull(menu.uiAtlas);
        Phone.frames(5);
        core = Phone.newGame();
        Phone.frames(10);
        assertSame(core.mainScreen, core.current);
        // The next new game loads the atlas again, and the menu still turns pages after that
        // reload.
        assertNotNull(menu.uiAtlas);
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.RIGHT);
        assertEquals(1, menu.state);
    }

    @Test
    public void shopInSilverCapsTheQuantityByMoneyAndBy99() {
        open(0);
        // Mode 0 prices in silver; the first item costs 30.
        menu.currencyMode = 0;
        menu.setState(7);
        PlayerStats.silver = 100;
        Phone.press(Phone.FIRE);
        // 100 silver buys 100 / 30 = 3 units, so LEFT from 1 wraps to 3 and the purchase leaves
        // 10.
        Phone.press(Phone.LEFT);   // 1 wraps to what 100 silver buys at 30
        Phone.press(Phone.FIRE);
        assertEquals(3, units("金创药"));
        assertEquals(10, PlayerStats.silver);
        give("金创药", 94);
        PlayerStats.silver = 1000;
        Phone.press(Phone.FIRE);
        // With 97 units held, only 2 fit under 99, so LEFT wraps to 2 and they cost 60 of 1000,
        // leaving 940.
        Phone.press(Phone.LEFT);   // only 2 more fit under 99
        Phone.press(Phone.FIRE);
        assertEquals(99, units("金创药"));
        assertEquals(940, PlayerStats.silver);
        PlayerStats.silver = 0;
        // With no silver, buying one unit shows the shortage message and the bag is unchanged.
        press(Phone.FIRE, 2);
        assertEquals("银两不够", MessageBox.text);
        assertEquals(99, units("金创药"));
    }

    @Test
    public void shopInSpirit() {
        open(0);
        // Mode 1 prices in spirit; the first item costs more than 250, so buying one is refused.
        menu.currencyMode = 1;
        menu.setState(7);
        GameConfig.playerStats.spirit = 250;
        press(Phone.FIRE, 2);
        assertEquals("心法不够", MessageBox.text);
        // The third item costs 150: 250 - 150 = 100. Then RIGHT raises the quantity to 2, costing
        // 300 of 1000; silver at 0 shows silver plays no part.
        press(Phone.DOWN, 2);
        press(Phone.FIRE, 2);
        assertEquals(1, units("九花玉露"));
        assertEquals(100, GameConfig.playerStats.spirit);
        PlayerStats.silver = 0;
        GameConfig.playerStats.spirit = 1000;
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        assertEquals(3, units("九花玉露"));
        assertEquals(700, GameConfig.playerStats.spirit);
    }

    @Test
    public void enhanceChecksSilverAndMaterialThenOffersTheNextTier() {
        open(10);
        // The silver check comes first: with none, FIRE twice gives the silver message, even
        // though the material is also missing.
        PlayerStats.silver = 0;
        press(Phone.FIRE, 2);
        assertEquals("银两不够", MessageBox.text);
        PlayerStats.silver = 1000;
        // With silver but no 玄铁, the same row gives the material message instead.
        Phone.press(Phone.FIRE);
        assertEquals("材料不足", MessageBox.text);
        give("玄铁", 1);
        Phone.press(Phone.FIRE);
        // Twenty frames let the enhancement finish: 木剑 becomes 铁剑 for 200 silver plus the 玄铁. The
        // next tier costs 500, so 800 becomes 300.
        Phone.frames(20);
        assertEquals("铁剑", GameState.equipped[0].name);
        assertEquals(800, PlayerStats.silver);
        assertFalse(GameConfig.bag.has("玄铁"));
        give("玄铁", 1);
        Phone.press(Phone.FIRE);
        Phone.frames(20);
        assertEquals("精钢剑", GameState.equipped[0].name);
        assertEquals(300, PlayerStats.silver);
        Phone.press(Phone.RIGHT_SOFT);
        // A top-tier item in slot 0 gets the message that no enhancement is needed.
        GameState.equipped[0] = new Item("神剑轩辕");
        Phone.press(Phone.FIRE);
        assertEquals("装备最强，无需强化", MessageBox.text);
    }

    @Test
    public void worldMapSavesOpensTheStatusPageAndEntersAnotherMap() {
        open(0);
        GameState.unlockedMap = 1;
        menu.setState(11);
        // Puts the cursor on the node of the map file in use; one frame then settles it before
        // keys.
        menu.selectMapByName(SaveSlots.currentMapFile);
        Phone.frames(1);
        // The '0' key opens the save page (12); RIGHT_SOFT from there returns to the world map
        // page.
        Phone.press('0');
        assertEquals(12, menu.state);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(11, menu.state);
        hold(Phone.LEFT, 4);                       // 40 px off 洛阳 at (150, 210)
        // Away from a node, LEFT_SOFT opens the status page, and RIGHT_SOFT from there goes back
        // to the world map rather than leaving the menu.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(0, menu.state);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(11, menu.state);
        assertSame(menu, core.current);
        hold(Phone.RIGHT, 16);                     // to (246, 210)
        hold(Phone.UP, 10);                        // to (246, 122), near 薛夫人府 at (246, 118)
        Phone.frames(1);
        // FIRE near a node enters that map, leaving the menu for the main screen with map5.map
        // loaded.
        Phone.press(Phone.FIRE);
        assertSame(core.mainScreen, core.current);
        assertEquals("map5.map", SaveSlots.currentMapFile);
        assertEquals(5, GameState.getMapId());
    }

    @Test
    public void savePageAsksBeforeOverwritingAndBeforeReplacingTheAutosave() {
        open(0);
        // Save mode 2 writes slot 1 as an autosave; mode 0 is set back so the page's own saves are
        // manual ones.
        GameConfig.saveMode = 2;
        core.saveSystem.save(1);
        GameConfig.saveMode = 0;
        GameConfig.saveExists[0] = false;
        menu.setState(12);
        // Slot 0 is marked empty, so the first FIRE saves straight into it with no question.
        Phone.press(Phone.FIRE);
        assertTrue(GameConfig.saveExists[0]);
        // The second FIRE finds slot 0 filled and asks before overwriting; FIRE confirms.
        Phone.press(Phone.FIRE);
        assertEquals("已有存档，是否覆盖？", text(menu.textLines));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        // Slot 1 holds the autosave, so saving there first shows the warning; confirming marks its
        // kind as 0, a manual save.
        Phone.press(Phone.FIRE);
        assertTrue(text(menu.textLines).startsWith("此存档为自动存档，手动记录后可能被覆盖"));
        Phone.press(Phone.FIRE);
        assertEquals(0, GameConfig.saveKinds[1]);
        Phone.press(Phone.RIGHT_SOFT);
        assertSame(core.mainScreen, core.current);
    }

    @Test
    public void loadPageLoadsAndAsksBeforeTheAutosave() {
        open(0);
        PlayerStats.silver = 777;
        // Slot 0 keeps 777 silver; slot 1 is an autosave made with map entry mode 1. The next open
        // starts a new game, so 777 can only come back by loading.
        core.saveSystem.save(0);
        GameConfig.mapEntryMode = 1;
        GameConfig.saveMode = 2;
        core.saveSystem.save(1);
        GameConfig.saveMode = 0;
        open(8);
        Phone.press(Phone.FIRE);
        assertSame(core.mainScreen, core.current);
        assertEquals(777, PlayerStats.silver);
        open(8);
        // Loading the autosave asks first and, once confirmed, stays in the menu on the world map
        // page (11) instead of returning to the map.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("此存档为自动存档，读取后将返回世界地图，是否读取？", text(menu.textLines));
        Phone.press(Phone.FIRE);
        assertSame(menu, core.current);
        assertEquals(11, menu.state);
    }

    @Test
    public void skillTutorialRunsThroughItsSteps() {
        open(2);
        Phone.press(Phone.UP);                     // the skill cursor left on skill 7
        // Page 13 runs the skill tutorial, whose notices come in order; two RIGHT presses reach
        // the skill page the second notice waits for.
        menu.setState(13);
        waitForNotice("按右键切换到技能菜单");
        press(Phone.RIGHT, 2);
        waitForNotice("按5键可升级技能，但需要心法");
        waitForNotice("按右软键退出菜单");
        // Leaving the menu at the end also clears the notice list.
        Phone.press(Phone.RIGHT_SOFT);
        assertSame(core.mainScreen, core.current);
        assertTrue(GameState.notices.isEmpty());
    }

    @Test
    public void attributeTutorialRunsThroughItsSteps() {
        open(0);
        // Page 15 runs the attribute tutorial, which gives 4 points before asking for them to be
        // spent.
        menu.setState(15);
        waitForNotice("按5键分配属性点");
        assertEquals(4, PlayerStats.statPoints);
        for (int i = 0; i < 4; i++) {
            // FIRE and LEFT_SOFT alternate, each followed by DOWN; the four presses spend all four
            // points, leaving row 2 at 6.
            Phone.press(i % 2 == 0 ? Phone.FIRE : Phone.LEFT_SOFT);
            Phone.press(Phone.DOWN);
        }
        assertEquals("按右软键退出菜单", lastNotice());
        assertEquals(0, PlayerStats.statPoints);
        assertEquals(6, PlayerStats.statValues[2]);
        Phone.press(Phone.RIGHT_SOFT);
        assertSame(core.mainScreen, core.current);
    }

    @Test
    public void mallOffersGoToBillingAndUnpaidChangesNothing() {
        open(0);
        // initMenu runs before page 16 opens; while unpaid, FIRE on each of the first three rows
        // changes no reward state.
        menu.initMenu();
        menu.setState(16);
        int silver = PlayerStats.silver;
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.FIRE);
            Phone.press(Phone.DOWN);
        }
        assertFalse(GameCore.doubleExp);
        assertEquals(silver, PlayerStats.silver);
        assertEquals(0, GameConfig.playerStats.spirit);
        // Once billing reports paid, row 3 grants 4000 spirit and row 1 turns on double experience
        // without touching silver.
        Billing.paid = true;
        try {
            Phone.press(Phone.FIRE);
            assertEquals(4000, GameConfig.playerStats.spirit);
            press(Phone.UP, 2);
            Phone.press(Phone.FIRE);
            assertTrue(GameCore.doubleExp);
            assertEquals(silver, PlayerStats.silver);
        } finally {
            // These are static, so they are cleared for the tests that follow.
            Billing.paid = false;
            GameCore.doubleExp = false;
            GameCore.notShown[0] = false;
        }
    }

    // ---------------------------------------------------------------- the rules

    @Test
    public void pageListsWrapAtBothEnds() {
        // In each list, UP from the first row wraps to the last: status row 3, the last skill, the
        // last bag kind, and the system page's last row (state 14).
        open(0);
        PlayerStats.statPoints = 1;
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals(6, PlayerStats.statValues[3]);
        menu.setState(2);
        GameConfig.playerStats.spirit = 1000;
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertTrue(text(menu.textLines).startsWith("升级易筋经"));
        Phone.press(Phone.RIGHT_SOFT);
        give("金创药", 1);
        give("十全补丹", 1);
        menu.setState(3);
        Phone.press(Phone.UP);
        press(Phone.FIRE, 2);
        assertFalse(GameConfig.bag.has("十全补丹"));
        menu.setState(6);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals(14, menu.state);
    }

    @Test
    public void upgradeChainAndItsChecks() {
        Phone.newGame();
        // The chain for 木剑: material 玄铁 at 200 silver. Three upgrades reach 神剑轩辕, the top, for
        // which nameOf gives "无需强化", as it does for null.
        Item sword = new Item("木剑");
        assertEquals("木剑", Item.nameOf(sword));
        assertEquals("玄铁", Item.materialOf(sword));
        assertEquals(200, Item.upgradeCost(sword));
        assertEquals("铁剑", Item.upgradeOf(sword).name);
        assertEquals("神剑轩辕", Item.upgradeOf(Item.upgradeOf(Item.upgradeOf(sword))).name);
        assertEquals("无需强化", Item.nameOf(new Item("神剑轩辕")));
        assertEquals("无需强化", Item.nameOf(null));
        // upgradeCheck results: 199 silver against a cost of 200 gives 1; enough silver but no
        // material gives 2; both met gives 0; and a top-tier item gives 3.
        PlayerStats.silver = 199;
        assertEquals(1, Item.upgradeCheck(sword));
        PlayerStats.silver = 200;
        assertEquals(2, Item.upgradeCheck(sword));
        give("玄铁", 1);
        assertEquals(0, Item.upgradeCheck(sword));
        assertEquals(3, Item.upgradeCheck(new Item("神剑轩辕")));
    }

    @Test
    public void chestRewardsAreMoneyOrItemsTheChestHands() {
        Phone.core();
        // Fifty draws: each reward is expected to be either class 2 with gold above 0, or an item
        // whose effect type is at most 2 or exactly 4.
        for (int i = 0; i < 50; i++) {
            Item reward = Item.randomChest();
            assertTrue(reward.itemClass == 2 ? reward.goldReward > 0 : reward.effectType <= 2 || reward.effectType == 4);
        }
    }

    @Test
    public void bagKeepsUnitsAndOneSlotPerKind() {
        Phone.core();
        ItemBag bag = new ItemBag();
        Item potion = new Item("金创药");
        // The same object added twice counts as two units in one slot; items holds 3 entries and
        // slots 2.
        bag.add(potion);
        bag.add(potion);
        bag.add(new Item("清心丹"));
        assertEquals(3, bag.items.size());
        assertEquals(2, bag.slots.size());
        assertEquals(2, ((BagSlot) bag.slots.elementAt(0)).count);
        // A new Item with the same name removes a unit, so removal matches by kind, not by object;
        // removing the last unit drops its slot and 清心丹 moves to index 0.
        bag.remove(new Item("金创药"));
        assertEquals(1, ((BagSlot) bag.slots.elementAt(0)).count);
        bag.remove(potion);
        assertFalse(bag.has("金创药"));
        assertEquals("清心丹", ((BagSlot) bag.slots.elementAt(0)).item.name);
    }

    @Test
    public void attributesAndEquipmentFeedTheStats() {
        Phone.newGame();
        PlayerStats stats = GameConfig.playerStats;
        // Snapshots five derived stats before raising the four attribute rows and the weapon; for
        // example, stat 7 gains 10 for the one point added to row 1, as the status page showed.
        int[] before = {stats.getStat(3), stats.getStat(4), stats.getStat(5), stats.getStat(7), stats.getStat(8)};
        PlayerStats.statValues[0] += 1;
        PlayerStats.statValues[1] += 1;
        PlayerStats.statValues[2] += 10;
        PlayerStats.statValues[3] += 1;
        GameState.equipped[0] = new Item("铁剑");   // strength +5 instead of the 木剑's +2
        assertEquals(5, PlayerStats.statBonus(0));
        assertEquals(before[0] + 10 + 40 + 30, stats.getStat(3));
        assertEquals(before[1] + 3 + 2, stats.getStat(4));
        assertEquals(before[2] + 1, stats.getStat(5));
        assertEquals(before[3] + 10, stats.getStat(7));
        assertEquals(before[4] + 5, stats.getStat(8));
        // Exactly the missing experience brings level 2, which grants 4 attribute points.
        stats.addExp(stats.expNext - stats.exp);
        assertEquals(2, stats.level);
        assertEquals(4, PlayerStats.statPoints);
    }

    @Test
    public void skillCostsRiseWithTheLevelAndTextsFollowIt() {
        Phone.core();
        // Skill 0's cost rises by 5 a level: 10 at level 0, then 15, 20 and 25 at level 3, which
        // matches the 15 asked on the skill page after one upgrade.
        assertEquals(10, Calc.skillCost(0, 0));
        assertEquals(25, Calc.skillCost(0, 3));
        assertTrue(Calc.skillDesc(0, 1).endsWith("伤害50"));
    }

    @Test
    public void worldMapNodeFollowsTheMissionOfTheMap() {
        open(0);
        core.mainScreen.map.id = 5;
        menu.setState(11);
        // Map 5 puts the world map on node 1 and unlocks it; map 3 moves the node back to 0 but
        // leaves the unlock at 1.
        assertEquals(1, GameState.currentMap);
        assertEquals(1, GameState.unlockedMap);
        core.mainScreen.map.id = 3;
        menu.setState(11);
        assertEquals(0, GameState.currentMap);
        assertEquals(1, GameState.unlockedMap);
    }
}
