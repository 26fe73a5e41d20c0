/*
 * Drives the in-game menu as one state machine. update reads GameState's per-frame key flags and
 * either changes fields or moves to another page by setting state; paint draws whichever page
 * state selects. Pages 0 through 6 form a ring: okPressed walks it forward (0→1→…→6→0) and
 * backPressed walks it backward. The shop, load, save, help, enhancement, world-map, tutorial and
 * mall pages are entered through setState or a system option. Pages share selectedItem and the
 * wrapped-text buffers popupLines and textLines, so every transition re-wraps the text the next
 * page shows. init must load the images and atlases before loadAllData reads the mission and
 * world-map tables and takes every layout Rect from uiAtlas.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenuScreen implements Scene {
   /**
    * Cleared when either tutorial finishes; nothing in this class sets it to true.
    */
   public static boolean inMenu = false;
   /**
    * Page selector shared by update and paint. Values 0 to 16 are handled; any other value makes
    * update handle no input and paint draw nothing. setState resets the page's cursor, while many
    * transitions in update assign this field directly and reset only what they need.
    */
   public int state;
   private GameCore manager;
   /**
    * Set while the save page shows its overwrite question from textLines. While it is set, page 12
    * only waits for confirm (which writes the save) or cancel.
    */
   private boolean saveConfirmPending = false;
   /**
    * Set while the load page shows its question about slot 1. While it is set, page 8 only waits
    * for confirm (which loads) or cancel.
    */
   private boolean loadConfirmPending = false;
   /**
    * Set to 1 when key 0 on the world map opens the save page. Cancel on the save page then
    * returns to the map instead of leaving the menu. Nothing in this class sets it back to 0.
    */
   public int pendingAction = 0;
   /**
    * Set to 1 by the confirm key on the world map. While it is 1, cancel on pages 0 to 6 and on
    * the enhancement slot list returns to the map page (state 11) and sets it back to 0. Otherwise
    * cancel leaves the menu for mainScreen.
    */
   public int exitRequested = 0;
   /**
    * Cursor into visibleItems on the mall page, kept between 0 and size − 1 by update.
    */
   private int listIndex;
   /**
    * Mall labels from allItems whose GameCore.notShown flag is false, kept in allItems order and
    * rebuilt by refreshVisibleItems.
    */
   private Vector visibleItems = new Vector();
   private String[] allItems;
   /**
    * Step of whichever tutorial is running (page 13 or 15). phaseTimer counts frames inside a
    * step, and phaseCounter counts the automatic cursor moves of the walking steps.
    */
   private int tutorialPhase = 0;
   private int phaseTimer = 0;
   private int phaseCounter = 0;
   /**
    * Gate for the tutorial steps that wait for one down press. It is set back to true in the same
    * block that consumes the press, ready for the next such step.
    */
   private boolean awaitingKey = true;
   private int subIndex = 0;
   /**
    * Records which shortage message updateBuy last showed. The top of updateBuy compares it to
    * choose the messageMode redirect.
    */
   private String pendingMessage;
   /**
    * Item under the cursor on the active page: a bag stack's item, a catalog entry or a shop
    * entry. The sell and buy dialogs price and describe this item, so every page entry resets it
    * first. removeSelectedItem sets it to null when the bag becomes empty.
    */
   private Item selectedItem;
   /**
    * Bag stack under the cursor. Its count is the upper limit of the sell quantity.
    */
   private BagSlot selectedEntry;
   /**
    * Labels of the bag action menu: use, set hotkey and sell. They are indexed by actionIndex and
    * drawn with the style held in actionStates.
    */
   private String[] itemActions = new String[]{"\u4f7f\u7528", "\u8bbe\u4e3a\u5feb\u6377\u952e", "\u51fa\u552e"};
   private int actionIndex;
   /**
    * One value per action entry, passed to drawText as its style. A value of 2 also marks the
    * entry as one the cursor skips.
    */
   private int[] actionStates = new int[]{0, 0, 0};
   /**
    * Units chosen in the sell or buy dialog. Stepping wraps between 1 and the stack count when
    * selling, or between 1 and maxTradeQuantity when buying.
    */
   private int quantity = 0;
   private boolean actionMenuOpen = false;
   private boolean sellMenuOpen = false;
   /**
    * Auto-repeat state for the quantity keys. quantityTimer counts frames since the last back or
    * ok press, quantityRepeat stays on until manager.keyReleased, and quantityDirection is 0 for
    * stepping down and 1 for stepping up.
    */
   private int quantityTimer = 0;
   private boolean quantityRepeat = false;
   private int quantityDirection = 0;
   /**
    * Pixel offset of the scrolling description on the status and equipment pages. paint advances
    * it, and update sets it to zero whenever the selection changes.
    */
   private int scrollOffset;
   /**
    * Either 0 or 1. paintMain and paintEquipment show two rows: with 0, the selected row and the
    * one after it; with 1, the one before it and the selected row. It also picks which of the two
    * cursor rects is drawn.
    */
   private int dirFlag;
   /**
    * Pan of the world map image in pixels. paintMapSelect adds it to every node and cursor
    * position.
    */
   private int mapOffsetX;
   private int mapOffsetY;
   /**
    * Map cursor in map-image pixels. It moves 8 px per press and snaps onto nearby unlocked nodes.
    * writeState and readState persist only these two values.
    */
   private int cursorX;
   private int cursorY;
   /**
    * One row per world-map node: {id, x, y, marker variant}, with x and y in map-image pixels. The
    * marker plays animation 2 plus the variant. Nodes count as unlocked in index order up to
    * GameState.unlockedMap. loadAllData replaces this table from the world-map data file.
    */
   private static int[][] mapNodes = new int[][]{{0, 121, 236, 0}, {1, 66, 267, 1}, {2, 166, 192, 3}, {3, 193, 107, 1}, {4, 266, 141, 3}, {5, 216, 182, 2}, {6, 225, 323, 1}, {7, 244, 280, 1}, {8, 299, 252, 2}, {9, 188, 260, 1}, {10, 122, 184, 2}, {11, 153, 134, 1}, {12, 246, 103, 1}, {13, 121, 236, 2}};
   /**
    * Per node, {display name, map file}, indexed like mapNodes. selectMapByName matches on the
    * file column and enterMap loads it. loadAllData replaces the table with rows of exactly two
    * entries.
    */
   private static String[][] mapNames = new String[][]{{"\u6d1b\u9633", "map1.map"}, {"\u859b\u592b\u4eba\u5e9c", "map5.map"}, {"\u94dc\u72ee\u5cad", "map6.map"}, {"\u71d5\u4eac", "map13.map"}, {"\u7834\u5e99", "map15.map"}, {"\u6d1b\u6cb3\u5e73\u539f"}, {"\u91d1\u9675"}, {"\u5c0f\u6811\u6797"}, {"\u9b3c\u9690\u6d1e"}, {"\u73e0\u5149\u5b9d\u6c14\u9601"}, {"\u955c\u5fc3\u5e7b\u5883"}, {"\u82b1\u6708\u697c"}, {"\u5e73\u738b\u5e9c"}, {"\u9752\u8863\u697c\u65e7\u5740"}};
   /**
    * True while the cursor sits on a node; selectedMap then holds that node's row in mapNodes and
    * mapNames. Any movement key clears it.
    */
   private boolean mapSelected;
   private int selectedMap;
   /**
    * Drive the tutorial highlight: drawCursor flips blinkOnFlag every third call and picks one of
    * two colours from it.
    */
   private int blinkCounter;
   private boolean blinkOnFlag;
   /**
    * Enhancement page state. enhanceSlot picks one of the three equipped slots, and equipListMode
    * is true while a slot is being chosen. enhancing is true while the animation plays, and
    * enhanceTarget holds the previewed next tier of the chosen slot.
    */
   private int enhanceSlot;
   private boolean equipListMode;
   private boolean enhancing;
   private Item enhanceTarget;
   private String[] enhanceOptions;
   /**
    * Save slot 0 or 1 under the cursor, shared by the load and save pages.
    */
   private int saveSlot;
   /**
    * Labels of the system page. Entries 1 and 2 get an on/off suffix in paintSystem.
    */
   private String[] systemOptions;
   private int systemIndex;
   /**
    * Catalog list window. catalogScroll is the first visible entry, catalogRows (5) is the number
    * of rows drawn and catalogIndex is the cursor. catalogTextScroll scrolls a description of
    * three or more lines.
    */
   private int catalogScroll;
   private int catalogRows;
   private int catalogIndex;
   private int catalogTextScroll;
   /**
    * Fixed list of the Items with ids 27 to 52 (26 entries), rebuilt by loadAllData.
    */
   private Vector catalogItems;
   /**
    * Skill list: eight skills (skillCount) shown four rows at a time, so skillScroll stays between
    * 0 and 4.
    */
   private int skillScroll;
   private int skillRows;
   private int skillCount;
   private int skillIndex;
   /**
    * True while the upgrade popup is open. skillCanUpgrade says whether confirm spends spirit or
    * only closes the popup.
    */
   private boolean skillPopupOpen;
   private boolean skillCanUpgrade;
   /**
    * Items on sale: ids 0 to 9 when currencyMode is 0; otherwise ids 10 to 18 and 20 to 26.
    */
   private Vector shopItems;
   /**
    * 0 prices the shop in PlayerStats.silver; any other value prices it in playerStats.spirit. It
    * picks which list setState(7) builds and which balance updateBuy checks and charges.
    */
   public int currencyMode;
   private boolean buyConfirmOpen;
   private int shopScroll;
   private int shopRows;
   private int shopIndex;
   /**
    * Bag list over GameState.bag.slots. bagIndex is the cursor and bagScroll is the first of
    * bagRows (4) visible slots.
    */
   private int bagIndex;
   private int bagRows;
   private int bagScroll;
   private int equipIndex;
   /**
    * Labels of the three combat values on the equipment page, paired with getStat(3), getStat(4)
    * and getStat(5).
    */
   private String[] combatLabels;
   private int equipCount;
   /**
    * Origin added to every atlas rect and sprite position, so all layouts are relative to this
    * point: half of GameState.mapWidth and half of GameState.screenHeight.
    */
   private int originX;
   private int originY;
   private String[] vitalLabels;
   /**
    * Four attribute names and descriptions, indexed like PlayerStats.statValues and attrIndex.
    */
   private String[] attrNames;
   private String[] attrDescriptions;
   private int attrIndex;
   /**
    * Counts painted frames from 0 to 120 and then wraps. paintMapSelect uses it to blink the hint
    * text.
    */
   private int frameCount;
   private int attrCount;
   private String[] helpLines;
   /**
    * Layout atlas. Sprite n is the background of one page, and its rects position every label,
    * icon and cursor on that page. Its animation 0 is also played as the enhancement effect.
    */
   public SpriteSheet uiAtlas;
   /**
    * Plays animation 0 as the portrait on the status, equipment and system pages.
    */
   private SpriteSheet frameAtlas;
   /**
    * The Rect fields from here on are filled by loadAllData from uiAtlas sprites. They are offsets
    * from originX and originY.
    */
   private Rect statusPortraitRect;
   private Rect levelRect;
   private Rect pointsRect;
   private Rect attrScrollRect;
   private Rect[] vitalLabelRects;
   private Rect[] vitalValueRects;
   private Rect[] attrNameRects;
   private Rect[] attrValueRects;
   private Rect[] attrBonusRects;
   private Rect[] attrRowRects;
   private Rect attrDescRect;
   private Rect mallDescRect;
   private Rect[] attrCursorRects;
   /**
    * Large item pictures indexed by Item.icon; init loads 15 of them. The enhancement, catalog and
    * equipment pages draw from them.
    */
   private Image[] itemImages;
   private Rect equipPortraitRect;
   private Rect[] equipSlotIconRects;
   private Rect[] equipExtraRects;
   private Rect[] combatRects;
   private Rect[] equipListIconRects;
   private Rect[] equipListNameRects;
   private Rect equipPreviewRect;
   private Rect equipScrollRect;
   private Rect equipDescRect;
   private Rect[] equipCursorRects;
   private Rect[] skillIconRects;
   private Rect[] skillNameRects;
   private Rect[] skillLevelRects;
   private Rect[] skillUnitRects;
   private Rect skillScrollRect;
   private Rect skillDescRect;
   private Rect skillPointsRect;
   private Rect skillCostRect;
   private Rect[] skillCursorRects;
   private Rect popupRect;
   private Rect[] bagIconRects;
   private Rect[] bagNameRects;
   private Rect[] bagCountRects;
   private Rect[] bagUnitRects;
   private Rect bagScrollRect;
   private Rect bagDescRect;
   private Rect[] bagStatusRects;
   private Rect[] bagHotkeyRects;
   private Rect[] bagCursorRects;
   private Rect[] actionRects;
   private Rect[] tradeRects;
   private Rect[] catalogIconRects;
   private Rect[] catalogNameRects;
   private Rect[] catalogStarRects;
   private Rect catalogScrollRect;
   private Rect catalogDescRect;
   private Rect catalogInfoRect;
   private Rect catalogPreviewRect;
   private Rect[] catalogCursorRects;
   /**
    * Strip of 12 × 12 star frames, read at x offsets 0, 12 and 24 by paintCatalog.
    */
   private Image starImage;
   private Rect missionNameRect;
   private Rect missionDescRect;
   private Rect storyTitleRect;
   private Rect storyTextRect;
   private String missionName;
   private Rect systemPortraitRect;
   private Rect systemLevelRect;
   private Rect[] systemOptionRects;
   private Rect[] systemCursorRects;
   private Rect saveTitleRect;
   private Rect[] saveSlotRects;
   private Rect saveInfoRect;
   private Rect helpTitleRect;
   private Rect helpTextRect;
   private Rect shopTitleRect;
   private Rect[] shopIconRects;
   private Rect[] shopNameRects;
   private Rect[] shopPriceRects;
   private Rect shopMoneyRect;
   private Rect shopScrollRect;
   private Rect shopDescRect;
   private Rect[] shopCursorRects;
   private Rect shopCurrencyRect;
   private Rect[] enhanceOptionRects;
   private Rect[] enhanceCursorRects;
   private Rect enhanceTitleRect;
   private Rect enhanceIconRect1;
   private Rect enhanceIconRect2;
   private Rect enhanceNameRect;
   private Rect enhanceTargetRect;
   private Rect enhanceNeedRect;
   private Rect enhanceDescRect;
   private Rect enhanceCostRect;
   private Rect mapTitleRect;
   private Image mapImage;
   /**
    * Three separate atlases built from the same resource: one draws node markers, one the map
    * cursor and one the current-map marker.
    */
   private SpriteSheet mapMarkerAtlas;
   private SpriteSheet cursorAtlas;
   private SpriteSheet selectAtlas;
   private Rect[] mallRects;
   /**
    * Digit strip for drawNumber: each digit is a 15 × 14 cell at x = digit × 15.
    */
   private static Image numberImage = ImageUtil.load("/num0.png");
   /**
    * Lines filled by wrapDescription; most pages draw their description area from them.
    * popupHeight is their total height, with a minimum of 64.
    */
   private Vector popupLines;
   private int popupHeight;
   /**
    * Lines filled by wrapStoryText: popups, the catalog info text and the mission story.
    * textHeight is their total height, and textScroll is the story's scroll offset.
    */
   public Vector textLines;
   private int textHeight;
   private int textScroll;
   /**
    * One row per mission, all stored as Strings: [0] map id, [1] name, [2] description, [3] story,
    * [5] world-map node. The lookups assume rows are sorted by rising map id.
    */
   private static String[][] missionTable;

   /**
    * This sets only the defaults. Rects, atlases and tables come from init and
    * loadAllData, which must run before update or paint.
    */
   public GameMenuScreen(GameCore manager) {
      this.cursorX = 100;
      this.cursorY = 100;
      this.mapSelected = false;
      this.selectedMap = -1;
      this.blinkCounter = 0;
      this.blinkOnFlag = false;
      // The enhancement page opens on its slot list.
      this.equipListMode = true;
      this.enhancing = false;
      this.enhanceOptions = new String[]{"\u5f3a\u5316\u6b66\u5668", "\u5f3a\u5316\u9632\u5177", "\u5f3a\u5316\u9774\u5b50"};
      this.saveSlot = 0;
      this.systemOptions = new String[]{"\u8bfb\u53d6\u6e38\u620f", "\u97f3\u4e50:", "\u81ea\u52a8\u5403\u836f:", "\u6e38\u620f\u5e2e\u52a9", "\u8fd4\u56de\u6807\u9898"};
      this.systemIndex = 0;
      this.catalogScroll = 0;
      this.catalogRows = 5;
      this.catalogIndex = 0;
      this.catalogTextScroll = 0;
      this.catalogItems = new Vector();
      this.skillScroll = 0;
      this.skillRows = 4;
      this.skillCount = 8;
      this.skillIndex = 0;
      this.skillPopupOpen = false;
      this.skillCanUpgrade = false;
      this.shopItems = new Vector();
      // Shop prices start in spirit; paintBuy and updateBuy both follow this flag.
      this.currencyMode = 1;
      this.buyConfirmOpen = false;
      this.shopScroll = 0;
      this.shopRows = 4;
      this.shopIndex = 0;
      this.bagRows = 4;
      this.bagScroll = 0;
      this.equipIndex = 0;
      this.combatLabels = new String[]{"\u653b\u51fb", "\u9632\u5fa1", "\u95ea\u907f"};
      this.equipCount = 3;
      this.originX = GameState.mapWidth / 2;
      this.originY = GameState.screenHeight / 2;
      this.vitalLabels = new String[]{"\u751f\u547d", "\u771f\u6c14", "\u7ecf\u9a8c"};
      this.attrNames = new String[]{"\u529b\u91cf", "\u7b4b\u9aa8", "\u8eab\u6cd5", "\u5185\u529b"};
      this.attrDescriptions = new String[]{"\u6bcf\u63d0\u9ad81\u70b9\u529b\u91cf\uff0c\u653b\u51fb\u529b+10", "\u6bcf\u63d0\u9ad81\u70b9\u7b4b\u9aa8\uff0c\u751f\u547d+10\uff0c\u9632\u5fa1+3", "\u6bcf\u63d0\u9ad81\u70b9\u8eab\u6cd5\uff0c\u653b\u51fb+4\uff0c\u56de\u907f\u7387+0.1%", "\u6bcf\u63d0\u9ad81\u70b9\u5185\u529b\uff0c\u771f\u6c14+5\uff0c\u9632\u5fa1+2"};
      this.attrIndex = 0;
      this.frameCount = 0;
      this.attrCount = 4;
      this.popupLines = new Vector();
      this.popupHeight = 0;
      this.textLines = new Vector();
      this.manager = manager;
   }

   /**
    * Handles one frame of input for the page in state. Each page tests GameState's press flags and
    * may change pages on the same frame as a list move, because the movement and page-change
    * checks are separate if-chains.
    */
   public final void update() {
      switch(this.state) {
      case 0:
         if(GameState.upPressed()) {
            this.scrollOffset = 0;
            this.dirFlag = 0;
            // Up wraps 0 to 3. paintMain draws rows attrIndex and attrIndex + 1 when dirFlag is 0,
            // or attrIndex − 1 and attrIndex when it is 1. Row 3 therefore needs dirFlag 1 and row
            // 0 needs dirFlag 0 to stay within the four attributes.
            this.attrIndex = (this.attrIndex + 4 - 1) % 4;
            if(this.attrIndex == 3) {
               this.dirFlag = 1;
            }

            // Re-wraps the new row's description into popupLines, which paintMain scrolls.
            this.wrapDescription(this.attrDescriptions[this.attrIndex], this.attrDescRect.w);
         } else if(GameState.downPressed()) {
            this.scrollOffset = 0;
            this.dirFlag = 1;
            this.attrIndex = (this.attrIndex + 1) % 4;
            if(this.attrIndex == 0) {
               this.dirFlag = 0;
            }

            this.wrapDescription(this.attrDescriptions[this.attrIndex], this.attrDescRect.w);
         } else if(GameState.actionPressed() && PlayerStats.statPoints > 0) {
            PlayerStats.statValues[this.attrIndex]++;
            PlayerStats.statPoints--;
         }

         // back steps the page ring to page 6 and ok steps it to page 1.
         if(GameState.backPressed()) {
            this.state = 6;
            this.systemIndex = 0;
         } else if(GameState.okPressed()) {
            this.state = 1;
            this.scrollOffset = 0;
            this.dirFlag = 0;
            this.equipIndex = 0;
            this.wrapDescription(GameState.equipped[this.equipIndex].description, this.equipDescRect.w);
         }

         // Cancel leaves the menu for mainScreen, unless exitRequested is 1. In that case it
         // returns to the world map page and clears the flag. Pages 1 to 6 repeat this block.
         if(GameState.cancelPressed()) {
            if(this.exitRequested == 1) {
               this.state = 11;
               this.exitRequested = 0;
            } else {
               this.manager.switchScreen(this.manager.mainScreen, false, true, true);
               GameCore.exitMenu();
            }
         }
         break;
      // Equipment page: up and down pick among the three equipped slots.
      case 1:
         if(GameState.upPressed()) {
            this.scrollOffset = 0;
            this.dirFlag = 0;
            // Same three-way wrap and dirFlag rule as the attributes: slot 2 needs dirFlag 1 and
            // slot 0 needs dirFlag 0, so paintEquipment's two rows stay within the three slots.
            this.equipIndex = (this.equipIndex + 3 - 1) % 3;
            if(this.equipIndex == 2) {
               this.dirFlag = 1;
            }

            // An empty slot gets the fixed placeholder text instead of a description.
            Item equipped;
            if((equipped = GameState.equipped[this.equipIndex]) != null) {
               this.wrapDescription(equipped.description, this.equipDescRect.w);
            } else {
               this.wrapDescription("\u65e0\u5c5e\u6027", this.equipDescRect.w);
            }
         } else if(GameState.downPressed()) {
            this.scrollOffset = 0;
            this.dirFlag = 1;
            this.equipIndex = (this.equipIndex + 1) % 3;
            if(this.equipIndex == 0) {
               this.dirFlag = 0;
            }

            Item equipped;
            if((equipped = GameState.equipped[this.equipIndex]) != null) {
               this.wrapDescription(equipped.description, this.equipDescRect.w);
            } else {
               this.wrapDescription("\u65e0\u5c5e\u6027", this.equipDescRect.w);
            }
         }

         // back returns to the status page with its first row selected; ok opens the skills page
         // at the top.
         if(GameState.backPressed()) {
            this.state = 0;
            this.attrIndex = 0;
            this.dirFlag = 0;
            this.scrollOffset = 0;
            this.wrapDescription(this.attrDescriptions[this.attrIndex], this.attrDescRect.w);
         } else if(GameState.okPressed()) {
            this.state = 2;
            this.skillIndex = 0;
            this.skillScroll = 0;
            this.wrapDescription(Calc.skillDesc(this.skillIndex, GameState.skillLevels[this.skillIndex]), this.skillDescRect.w);
         }

         if(GameState.cancelPressed()) {
            if(this.exitRequested == 1) {
               this.state = 11;
               this.exitRequested = 0;
            } else {
               this.manager.switchScreen(this.manager.mainScreen, false, true, true);
               GameCore.exitMenu();
            }
         }
         break;
      case 2:
         // While the popup is open, only its keys are handled; the breaks skip the list keys
         // below.
         if(this.skillPopupOpen) {
            if(this.skillCanUpgrade) {
               if(GameState.confirmPressed() || GameState.actionPressed()) {
                  // The cost is read at the current level before the increment below. Swapping the
                  // two lines would charge the next level's price.
                  GameState.playerStats.spirit -= Calc.skillCost(this.skillIndex, GameState.skillLevels[this.skillIndex]);
                  GameState.skillLevels[this.skillIndex]++;
                  this.wrapDescription(Calc.skillDesc(this.skillIndex, GameState.skillLevels[this.skillIndex]), this.skillDescRect.w);
                  this.skillPopupOpen = false;
               }

               if(GameState.cancelPressed()) {
                  this.skillPopupOpen = false;
               }
               break;
            }

            // A popup that could not upgrade only closes. In messageMode it then calls
            // manager.goTo(3).
            if(GameState.confirmPressed() || GameState.actionPressed()) {
               this.skillPopupOpen = false;
               if(GameCore.messageMode) {
                  this.manager.goTo(3);
               }
            }

            if(GameState.cancelPressed()) {
               this.skillPopupOpen = false;
               if(GameCore.messageMode) {
                  this.manager.goTo(3);
               }
            }
            break;
         }

         // Eight skills in a four-row window. Up from 0 wraps to 7 with scroll 4, showing rows 4
         // to 7. Moving up lowers scroll only once the index drops below 4: from 5 to 4 scroll
         // stays 4, and from 4 to 3 it becomes 3.
         if(GameState.upPressed()) {
            if(this.skillIndex > 0) {
               --this.skillIndex;
               this.wrapDescription(Calc.skillDesc(this.skillIndex, GameState.skillLevels[this.skillIndex]), this.skillDescRect.w);
               if(this.skillIndex < 4 && this.skillScroll > 0) {
                  --this.skillScroll;
               }
            } else {
               this.skillIndex = 7;
               this.skillScroll = 4;
               this.wrapDescription(Calc.skillDesc(this.skillIndex, GameState.skillLevels[this.skillIndex]), this.skillDescRect.w);
            }
         }

         // Going down from 0, scroll rises once the index reaches 4 (scroll 1, rows 1 to 4) and
         // stops at 4. Down from 7 wraps to 0 with scroll 0.
         if(GameState.downPressed()) {
            if(this.skillIndex < 7) {
               ++this.skillIndex;
               this.wrapDescription(Calc.skillDesc(this.skillIndex, GameState.skillLevels[this.skillIndex]), this.skillDescRect.w);
               if(this.skillIndex >= 4 && this.skillScroll < 4) {
                  ++this.skillScroll;
               }
            } else {
               this.skillIndex = 0;
               this.skillScroll = 0;
               this.wrapDescription(Calc.skillDesc(this.skillIndex, GameState.skillLevels[this.skillIndex]), this.skillDescRect.w);
            }
         }

         // Upgrades are allowed below level 15, except skill 3, which stops at level 1.
         // paintSkills uses the same test to show either the cost or a dash.
         if(GameState.actionPressed()) {
            if(GameState.skillLevels[this.skillIndex] < 15 && this.skillIndex != 3 || GameState.skillLevels[this.skillIndex] < 1 && this.skillIndex == 3) {
               String template;
               // Both outcomes open the popup; skillCanUpgrade decides what confirm does there.
               if(GameState.playerStats.spirit >= Calc.skillCost(this.skillIndex, GameState.skillLevels[this.skillIndex])) {
                  template = "\u5347\u7ea7X\u6280\u80fd\u9700\u8981Y\u5fc3\u6cd5|\u662f\u5426\u5347\u7ea7\uff1f";
                  this.skillCanUpgrade = true;
               } else {
                  template = "\u5fc3\u6cd5\u4e0d\u8db3\uff0c\u9700\u8981Y\u5fc3\u6cd5\u3002";
                  this.skillCanUpgrade = false;
               }

               // replaceChar fills the template's X with the skill name and its Y with the cost at
               // the current level. The result is wrapped into textLines for the popup.
               this.wrapStoryText(replaceChar(replaceChar(template, 'X', Calc.skillName(this.skillIndex)), 'Y', String.valueOf(Calc.skillCost(this.skillIndex, GameState.skillLevels[this.skillIndex]))), this.popupRect.w);
               this.skillPopupOpen = true;
            } else {
               GameState.notices.addElement(new Notice("\u6280\u80fd\u5df2\u6ee1\u7ea7\uff0c\u65e0\u9700\u5347\u7ea7", -1, true));
            }
         }

         // back returns to equipment; ok opens the bag on its first slot. With an empty bag,
         // selectedItem keeps what the previous page left, and the bag paint skips its list.
         if(GameState.backPressed()) {
            this.state = 1;
            this.scrollOffset = 0;
            this.dirFlag = 0;
            this.equipIndex = 0;
            this.wrapDescription(GameState.equipped[this.equipIndex].description, this.equipDescRect.w);
         } else if(GameState.okPressed()) {
            this.state = 3;
            this.bagIndex = 0;
            this.bagScroll = 0;
            if(GameState.bag.slots.size() > 0) {
               this.selectedEntry = (BagSlot)GameState.bag.slots.elementAt(this.bagIndex);
               this.selectedItem = this.selectedEntry.item;
               this.wrapDescription(this.selectedItem.description, this.bagDescRect.w);
            }
         }

         if(GameState.cancelPressed()) {
            if(this.exitRequested == 1) {
               this.state = 11;
               this.exitRequested = 0;
            } else {
               this.manager.switchScreen(this.manager.mainScreen, false, true, true);
               GameCore.exitMenu();
            }
         }
         break;
      // Bag page, in three layers: the sell dialog, then the action menu, then the list itself.
      // Each open layer takes all input and breaks out before the layers after it.
      case 3:
         if(this.sellMenuOpen) {
            if(GameState.backPressed()) {
               // back lowers the quantity and wraps from 1 to the full stack: with a stack of 3,
               // quantity 1 becomes 3.
               if(this.quantity > 1) {
                  --this.quantity;
               } else {
                  this.quantity = this.selectedEntry.count;
               }

               this.quantityTimer = 0;
               this.quantityRepeat = true;
               this.quantityDirection = 0;
            }

            // ok raises the quantity and wraps from the full stack back to 1.
            if(GameState.okPressed()) {
               if(this.quantity < this.selectedEntry.count) {
                  ++this.quantity;
               } else {
                  this.quantity = 1;
               }

               this.quantityTimer = 0;
               this.quantityRepeat = true;
               this.quantityDirection = 1;
            }

            // Pays sellPrice × quantity at once and builds the message while selectedItem still
            // names the sold item, then removes the units one at a time. removeSelectedItem
            // re-selects the slot at bagIndex after each removal. Because quantity never exceeds
            // the stack count, that slot stays on the same stack until the last unit goes.
            if(GameState.actionPressed() || GameState.confirmPressed()) {
               PlayerStats.silver += this.selectedItem.sellPrice * this.quantity;
               MessageBox.show(new StringBuffer().append("\u5356\u4e86").append(this.quantity).append("\u4e2a").append(this.selectedItem.name).append(",\u5f97\u5230\u94f6\u4e24").append(String.valueOf(this.selectedItem.sellPrice * this.quantity)).toString(), false);

               for(int i = 0; i < this.quantity; ++i) {
                  this.removeSelectedItem();
               }

               this.sellMenuOpen = false;
            }

            if(GameState.cancelPressed()) {
               this.sellMenuOpen = false;
            }

            // Once more than five frames have passed since the last press, the step in
            // quantityDirection repeats every frame until manager.keyReleased turns it off. A new
            // press restarts the count.
            if(this.quantityRepeat) {
               ++this.quantityTimer;
               if(this.quantityTimer > 5) {
                  if(this.quantityDirection == 0) {
                     if(this.quantity > 1) {
                        --this.quantity;
                     } else {
                        this.quantity = this.selectedEntry.count;
                     }
                  } else if(this.quantity < this.selectedEntry.count) {
                     ++this.quantity;
                  } else {
                     this.quantity = 1;
                  }
               }
            }

            if(this.manager.keyReleased) {
               this.quantityRepeat = false;
            }
            break;
         }

         // Action menu: up and down move the cursor, confirm or action runs the chosen entry, and
         // cancel closes the menu.
         if(this.actionMenuOpen) {
            if(GameState.upPressed()) {
               // The do/while skips entries whose state is 2. Every setup below leaves entry
               // 2 at 0, so there is always an enabled entry and the loop ends.
               do {
                  this.actionIndex = (this.actionIndex + 3 - 1) % 3;
               } while(this.actionStates[this.actionIndex] == 2);
            }

            if(GameState.downPressed()) {
               do {
                  this.actionIndex = (this.actionIndex + 1) % 3;
               } while(this.actionStates[this.actionIndex] == 2);
            }

            // The labelled switch has two exits. `break useItem` leaves the item in the bag. A
            // plain `break` out of the inner effect switch falls through to the single removal at
            // the end. Keep this split when adding effect types.
            if(GameState.confirmPressed() || GameState.actionPressed()) {
               useItem:
               switch(this.actionIndex) {
               case 0:
                  // Use: the result depends on the item's effectType.
                  switch(this.selectedItem.effectType) {
                  // Effect 0 applies only while stat(1) is below stat(7). hp rises by hpRestore and
                  // is clamped to stat(7).
                  case 0:
                     if(GameState.playerStats.getStat(1) < GameState.playerStats.getStat(7)) {
                        GameState.playerStats.hp += this.selectedItem.hpRestore;
                        if(GameState.playerStats.hp > GameState.playerStats.getStat(7)) {
                           GameState.playerStats.hp = GameState.playerStats.getStat(7);
                        }

                        MessageBox.show(new StringBuffer().append("\u4f7f\u7528\u7269\u54c1").append(this.selectedItem.name).append(",").append(this.selectedItem.description).toString(), false);
                        break;
                     }

                     MessageBox.show("\u65e0\u9700\u4f7f\u7528", false);
                     break useItem;
                  // Types 1 and 2 behave alike. They restore mp by mpRestore, clamped to
                  // getStat(8), and only while getStat(2) is below getStat(8).
                  case 1:
                     if(GameState.playerStats.getStat(2) < GameState.playerStats.getStat(8)) {
                        GameState.playerStats.mp += this.selectedItem.mpRestore;
                        if(GameState.playerStats.mp > GameState.playerStats.getStat(8)) {
                           GameState.playerStats.mp = GameState.playerStats.getStat(8);
                        }

                        MessageBox.show(new StringBuffer().append("\u4f7f\u7528\u7269\u54c1").append(this.selectedItem.name).append(",").append(this.selectedItem.description).toString(), false);
                        break;
                     }

                     MessageBox.show("\u65e0\u9700\u4f7f\u7528", false);
                     break useItem;
                  case 2:
                     if(GameState.playerStats.getStat(2) < GameState.playerStats.getStat(8)) {
                        GameState.playerStats.mp += this.selectedItem.mpRestore;
                        if(GameState.playerStats.mp > GameState.playerStats.getStat(8)) {
                           GameState.playerStats.mp = GameState.playerStats.getStat(8);
                        }

                        MessageBox.show(new StringBuffer().append("\u4f7f\u7528\u7269\u54c1").append(this.selectedItem.name).append(",").append(this.selectedItem.description).toString(), false);
                        break;
                     }

                     MessageBox.show("\u65e0\u9700\u4f7f\u7528", false);
                     break useItem;
                  // Type 3 items are told apart by name, and each check compares the name with a
                  // fixed string.
                  case 3:
                     if(this.selectedItem.name.equals("\u5543\u7684\u9e21")) {
                        // Adds exactly the exp still missing: with exp 40 and expNext 100 it adds
                        // 60. Its plain break leads to the shared removal below.
                        GameState.playerStats.addExp(GameState.playerStats.expNext - GameState.playerStats.exp);
                        MessageBox.show(new StringBuffer().append("\u5347\u7ea7\u4e86\uff0c\u5f53\u524d\u7b49\u7ea7\u4e3a").append(GameState.playerStats.level).append("\u7ea7").toString(), false);
                        break;
                     }

                     // This item needs its partner, found by findMysteryChest, in the bag.
                     // Whatever the reward, both are consumed: the partner through bag.remove and
                     // this item through removeSelectedItem.
                     if(this.selectedItem.name.equals("\u5b9d\u7bb1\u94a5\u5319")) {
                        Item chest;
                        if((chest = findMysteryChest()) != null) {
                           Item reward;
                           // itemClass 2 pays goldReward in silver. Otherwise, effectType 0 or 1
                           // adds ten copies, 2 or 4 adds one copy, and any other type adds
                           // nothing.
                           if((reward = Item.randomChest()).itemClass == 2) {
                              PlayerStats.silver += reward.goldReward;
                              MessageBox.show(new StringBuffer().append("\u5f00\u542f\u5b9d\u7bb1\u5f97\u5230\u94f6\u4e24").append(reward.goldReward).toString(), false);
                           } else {
                              switch(reward.effectType) {
                              case 0:
                              case 1:
                                 for(int i = 0; i < 10; ++i) {
                                    GameState.bag.add(reward);
                                 }

                                 MessageBox.show(new StringBuffer().append("\u5f00\u542f\u5b9d\u7bb1\u5f97\u5230\u8865\u54c1").append(reward.name).append("\u5341\u4e2a").toString(), false);
                                 break;
                              case 2:
                              case 4:
                                 GameState.bag.add(reward);
                                 MessageBox.show(new StringBuffer().append("\u5f00\u542f\u5b9d\u7bb1\u5f97\u5230").append(reward.name).append("\u4e00\u4e2a").toString(), false);
                                 break;
                              default:
                                 break;
                              }
                           }

                           GameState.bag.remove(chest);
                           this.removeSelectedItem();
                           this.actionMenuOpen = false;
                           // `break useItem` avoids the second removal at the end.
                           break useItem;
                        }

                        MessageBox.show("\u6ca1\u6709\u5b9d\u7bb1", false);
                        break useItem;
                     }

                     // Mirror of the branch above with the roles swapped: this item needs the one
                     // found by findChestKey.
                     if(this.selectedItem.name.equals("\u795e\u79d8\u5b9d\u7bb1")) {
                        Item key;
                        if((key = findChestKey()) != null) {
                           Item reward;
                           if((reward = Item.randomChest()).itemClass == 2) {
                              PlayerStats.silver += reward.goldReward;
                              MessageBox.show(new StringBuffer().append("\u5f00\u542f\u5b9d\u7bb1\u5f97\u5230\u94f6\u4e24").append(reward.goldReward).toString(), false);
                           } else {
                              switch(reward.effectType) {
                              case 0:
                              case 1:
                                 for(int i = 0; i < 10; ++i) {
                                    GameState.bag.add(reward);
                                 }

                                 MessageBox.show(new StringBuffer().append("\u5f00\u542f\u5b9d\u7bb1\u5f97\u5230\u8865\u54c1").append(reward.name).append("\u5341\u4e2a").toString(), false);
                                 break;
                              case 2:
                              case 4:
                                 GameState.bag.add(reward);
                                 MessageBox.show(new StringBuffer().append("\u5f00\u542f\u5b9d\u7bb1\u5f97\u5230").append(reward.name).append("\u4e00\u4e2a").toString(), false);
                                 break;
                              default:
                                 break;
                              }
                           }

                           GameState.bag.remove(key);
                           this.removeSelectedItem();
                           this.actionMenuOpen = false;
                        } else {
                           MessageBox.show("\u6ca1\u6709\u94a5\u5319", false);
                        }
                     }
                     // Type-3 items that match none of the names, or lack their partner, end here
                     // and stay in the bag. Of the type-3 items, only the exp item reaches the
                     // shared removal.
                     break useItem;
                  // Type 4 adds its four bonuses to PlayerStats.statValues[0] to [3]. The five
                  // listed names get a shorter message without the description.
                  case 4:
                     PlayerStats.statValues[0] += this.selectedItem.attackBonus;
                     PlayerStats.statValues[1] += this.selectedItem.defenseBonus;
                     PlayerStats.statValues[2] += this.selectedItem.agilityBonus;
                     PlayerStats.statValues[3] += this.selectedItem.spiritBonus;
                     if(!this.selectedItem.name.equals("\u84dd\u725b\u996e\u6599") && !this.selectedItem.name.equals("\u5fb7\u805a\u5168\u9e2d") && !this.selectedItem.name.equals("\u7334\u4e0d\u7406\u5305") && !this.selectedItem.name.equals("\u519c\u5987\u5c71\u6cc9") && !this.selectedItem.name.equals("\u5341\u5168\u8865\u4e39")) {
                        MessageBox.show(new StringBuffer().append("\u4f7f\u7528\u7269\u54c1").append(this.selectedItem.name).append(",").append(this.selectedItem.description).toString(), false);
                        break;
                     }

                     MessageBox.show(new StringBuffer().append("\u4f7f\u7528\u7269\u54c1").append(this.selectedItem.name).toString(), false);
                     break;
                  // Any other effect type does nothing and the item is kept.
                  default:
                     break useItem;
                  }

                  // Shared removal of one unit, reached only through a plain break out of the
                  // effect switch.
                  this.removeSelectedItem();
                  this.actionMenuOpen = false;
                  break;
               // Assign hotkey: effectType 0 goes to the hp slot and any other type to the mp
               // slot. The setup below disables this entry for types 2 to 4 and for an item that
               // is already assigned.
               case 1:
                  if(this.selectedItem.effectType == 0) {
                     GameState.hpPotionId = this.selectedItem.id;
                  } else {
                     GameState.mpPotionId = this.selectedItem.id;
                  }

                  this.actionMenuOpen = false;
                  break;
               // Sell opens the quantity dialog at 1 unit.
               case 2:
                  this.actionMenuOpen = false;
                  this.sellMenuOpen = true;
                  this.quantity = 1;
                  break;
               default:
                  break;
               }
            }

            if(GameState.cancelPressed()) {
               this.actionMenuOpen = false;
            }
            break;
         }

         // The list keys work only when the bag has slots; back, ok and cancel below work either
         // way.
         if(GameState.bag.slots.size() > 0) {
            if(GameState.upPressed()) {
               if(this.bagIndex > 0) {
                  --this.bagIndex;
                  this.selectedEntry = (BagSlot)GameState.bag.slots.elementAt(this.bagIndex);
                  this.selectedItem = this.selectedEntry.item;
                  this.wrapDescription(this.selectedItem.description, this.bagDescRect.w);
                  // With 6 slots, going up from index 5 (scroll 2) keeps scroll 2 until the index
                  // drops below 3. After that each step lowers scroll by one until it reaches 0.
                  if(this.bagIndex < GameState.bag.slots.size() - 3 && this.bagScroll > 0) {
                     --this.bagScroll;
                  }
               } else {
                  // Up from the first slot wraps to the last and scrolls so it is the bottom
                  // visible row, clamped at 0 for short lists: 6 slots give scroll 2.
                  this.bagIndex = GameState.bag.slots.size() - 1;
                  this.bagScroll = GameState.bag.slots.size() - 1 - 4 + 1;
                  if(this.bagScroll < 0) {
                     this.bagScroll = 0;
                  }

                  this.selectedEntry = (BagSlot)GameState.bag.slots.elementAt(this.bagIndex);
                  this.selectedItem = this.selectedEntry.item;
                  this.wrapDescription(this.selectedItem.description, this.bagDescRect.w);
               }
            }

            if(GameState.downPressed()) {
               if(this.bagIndex < GameState.bag.slots.size() - 1) {
                  ++this.bagIndex;
                  this.selectedEntry = (BagSlot)GameState.bag.slots.elementAt(this.bagIndex);
                  this.selectedItem = this.selectedEntry.item;
                  this.wrapDescription(this.selectedItem.description, this.bagDescRect.w);
                  // Going down from the top of 6 slots, indexes 3 and 4 raise scroll to 1 and 2.
                  // Index 5 leaves it at 2, the largest start that still fills four rows.
                  if(this.bagIndex >= 3 && this.bagScroll < GameState.bag.slots.size() - 4) {
                     ++this.bagScroll;
                  }
               } else {
                  this.bagIndex = 0;
                  this.bagScroll = 0;
                  this.selectedEntry = (BagSlot)GameState.bag.slots.elementAt(this.bagIndex);
                  this.selectedItem = this.selectedEntry.item;
                  this.wrapDescription(this.selectedItem.description, this.bagDescRect.w);
               }
            }

            // Opens the action menu and decides which entries are enabled (0) or skipped (2), and
            // where the cursor starts.
            if(GameState.actionPressed()) {
               this.actionMenuOpen = true;
               // Types 0 and 1 enable use, hotkey and sell. The hotkey entry is disabled if this
               // item is already assigned to its potion slot.
               if(this.selectedItem.effectType <= 1) {
                  this.actionIndex = 0;
                  if(this.selectedItem.effectType == 0) {
                     if(this.selectedItem.id == GameState.hpPotionId) {
                        this.actionStates[0] = 0;
                        this.actionStates[1] = 2;
                        this.actionStates[2] = 0;
                     } else {
                        this.actionStates[0] = 0;
                        this.actionStates[1] = 0;
                        this.actionStates[2] = 0;
                     }
                  } else if(this.selectedItem.id == GameState.mpPotionId) {
                     this.actionStates[0] = 0;
                     this.actionStates[1] = 2;
                     this.actionStates[2] = 0;
                  } else {
                     this.actionStates[0] = 0;
                     this.actionStates[1] = 0;
                     this.actionStates[2] = 0;
                  }
               } else if(this.selectedItem.effectType == 2) {
                  // Type 2 can only be sold, so the cursor starts on sell.
                  this.actionIndex = 2;
                  this.actionStates[0] = 2;
                  this.actionStates[1] = 2;
                  this.actionStates[2] = 0;
               } else if(this.selectedItem.effectType == 3) {
                  // Types 3 and 4 can be used or sold but not assigned.
                  this.actionIndex = 0;
                  this.actionStates[0] = 0;
                  this.actionStates[1] = 2;
                  this.actionStates[2] = 0;
               } else if(this.selectedItem.effectType == 4) {
                  this.actionIndex = 0;
                  this.actionStates[0] = 0;
                  this.actionStates[1] = 2;
                  this.actionStates[2] = 0;
               }
            }
         }

         // back returns to skills; ok opens the catalog at its first entry.
         if(GameState.backPressed()) {
            this.state = 2;
            this.skillIndex = 0;
            this.skillScroll = 0;
            this.wrapDescription(Calc.skillDesc(this.skillIndex, GameState.skillLevels[this.skillIndex]), this.skillDescRect.w);
         } else if(GameState.okPressed()) {
            this.state = 4;
            this.scrollOffset = 0;
            this.catalogIndex = 0;
            this.catalogScroll = 0;
            this.selectedItem = (Item)this.catalogItems.elementAt(this.catalogIndex);
            this.wrapDescription(this.selectedItem.description, this.catalogDescRect.w);
            this.wrapStoryText(this.selectedItem.getInfo(), this.catalogInfoRect.w);
         }

         if(GameState.cancelPressed()) {
            if(this.exitRequested == 1) {
               this.state = 11;
               this.exitRequested = 0;
            } else {
               this.manager.switchScreen(this.manager.mainScreen, false, true, true);
               GameCore.exitMenu();
            }
         }
         break;
      // Catalog page: five visible rows over 26 entries. Each move re-wraps the description into
      // popupLines and the info text into textLines.
      case 4:
         if(GameState.upPressed()) {
            this.catalogTextScroll = 0;
            this.scrollOffset = 0;
            if(this.catalogIndex > 0) {
               // catalogIndex is above 0 here, so this modulo only subtracts one.
               this.catalogIndex = (this.catalogIndex + this.catalogItems.size() - 1) % this.catalogItems.size();
               this.selectedItem = (Item)this.catalogItems.elementAt(this.catalogIndex);
               this.wrapDescription(this.selectedItem.description, this.catalogDescRect.w);
               this.wrapStoryText(this.selectedItem.getInfo(), this.catalogInfoRect.w);
               // The window moves back once the cursor is above the last three entries.
               if(this.catalogIndex < this.catalogItems.size() - 3 && this.catalogScroll > 0) {
                  --this.catalogScroll;
               }
            } else {
               // Wraps to the last entry with scroll 26 − 5 = 21, showing entries 21 to 25.
               this.catalogIndex = this.catalogItems.size() - 1;
               this.catalogScroll = this.catalogItems.size() - 1 - 5 + 1;
               this.selectedItem = (Item)this.catalogItems.elementAt(this.catalogIndex);
               this.wrapDescription(this.selectedItem.description, this.catalogDescRect.w);
               this.wrapStoryText(this.selectedItem.getInfo(), this.catalogInfoRect.w);
               if(this.catalogIndex < this.catalogItems.size() - 3 && this.catalogScroll > 0) {
                  --this.catalogScroll;
               }
            }
         }

         if(GameState.downPressed()) {
            this.catalogTextScroll = 0;
            this.scrollOffset = 0;
            if(this.catalogIndex < this.catalogItems.size() - 1) {
               this.catalogIndex = (this.catalogIndex + 1) % this.catalogItems.size();
               this.selectedItem = (Item)this.catalogItems.elementAt(this.catalogIndex);
               this.wrapDescription(this.selectedItem.description, this.catalogDescRect.w);
               this.wrapStoryText(this.selectedItem.getInfo(), this.catalogInfoRect.w);
               // Going down from the top, reaching entry 3 raises scroll to 1, and scroll stops at
               // 21.
               if(this.catalogIndex > 2 && this.catalogScroll < this.catalogItems.size() - 5) {
                  ++this.catalogScroll;
               }
            } else {
               // From the last entry, down wraps to the first; at scroll 0 the check below cannot
               // fire.
               this.catalogIndex = 0;
               this.catalogScroll = 0;
               this.selectedItem = (Item)this.catalogItems.elementAt(this.catalogIndex);
               this.wrapDescription(this.selectedItem.description, this.catalogDescRect.w);
               this.wrapStoryText(this.selectedItem.getInfo(), this.catalogInfoRect.w);
               if(this.catalogIndex < this.catalogItems.size() - 3 && this.catalogScroll > 0) {
                  --this.catalogScroll;
               }
            }
         }

         // back opens the bag at its first slot; ok opens the mission page.
         if(GameState.backPressed()) {
            this.catalogTextScroll = 0;
            this.state = 3;
            this.bagIndex = 0;
            this.bagScroll = 0;
            if(GameState.bag.slots.size() > 0) {
               this.selectedEntry = (BagSlot)GameState.bag.slots.elementAt(this.bagIndex);
               this.selectedItem = this.selectedEntry.item;
               this.wrapDescription(this.selectedItem.description, this.bagDescRect.w);
            }
         } else if(GameState.okPressed()) {
            this.catalogTextScroll = 0;
            this.state = 5;
            // The name, description and story all come from the missionTable row matched against
            // GameState.getMapId.
            this.missionName = getMissionName();
            this.wrapDescription(getMissionDesc(), this.missionDescRect.w);
            this.wrapStoryText(getMissionStory(), this.storyTextRect.w);
         }

         if(GameState.cancelPressed()) {
            this.catalogTextScroll = 0;
            if(this.exitRequested == 1) {
               this.state = 11;
               this.exitRequested = 0;
            } else {
               this.manager.switchScreen(this.manager.mainScreen, false, true, true);
               GameCore.exitMenu();
            }
         }
         break;
      // Mission page: it handles only page changes and cancel.
      case 5:
         if(GameState.backPressed()) {
            this.state = 4;
            this.scrollOffset = 0;
            this.catalogIndex = 0;
            this.catalogScroll = 0;
            this.selectedItem = (Item)this.catalogItems.elementAt(this.catalogIndex);
            this.wrapDescription(this.selectedItem.description, this.catalogDescRect.w);
            this.wrapStoryText(this.selectedItem.getInfo(), this.catalogInfoRect.w);
         } else if(GameState.okPressed()) {
            this.state = 6;
            this.systemIndex = 0;
         }

         if(GameState.cancelPressed()) {
            if(this.exitRequested == 1) {
               this.state = 11;
               this.exitRequested = 0;
            } else {
               this.manager.switchScreen(this.manager.mainScreen, false, true, true);
               GameCore.exitMenu();
            }
         }
         break;
      // System page: five options, wrapped with up and down.
      case 6:
         if(GameState.upPressed()) {
            this.systemIndex = (this.systemIndex + 5 - 1) % 5;
         } else if(GameState.downPressed()) {
            this.systemIndex = (this.systemIndex + 1) % 5;
         }

         if(GameState.actionPressed() || GameState.confirmPressed()) {
            switch(this.systemIndex) {
            // Sets state directly rather than through setState, so the load page keeps the last
            // saveSlot.
            case 0:
               this.state = 8;
               break;
            case 1:
               // The assignment flips soundOn and the if tests the new value: on starts the music
               // and off stops it.
               if(GameState.soundOn = !GameState.soundOn) {
                  this.manager.playMusic();
                  break;
               }

               this.manager.stopMusic();
               break;
            case 2:
               GameState.autoPotion = !GameState.autoPotion;
               break;
            // The help lines are rebuilt from the text each time the page opens. The page index is
            // kept on manager.titleScreen.
            case 3:
               this.loadHelpText();
               this.state = 9;
               break;
            // Opens the return-to-title question, which paint draws over the system page.
            case 4:
               this.state = 14;
               break;
            default:
               break;
            }
         }

         // back re-fetches the mission texts for page 5. ok returns to the status page at its
         // first row, closing the page ring.
         if(GameState.backPressed()) {
            this.state = 5;
            this.missionName = getMissionName();
            this.wrapDescription(getMissionDesc(), this.missionDescRect.w);
            this.wrapStoryText(getMissionStory(), this.storyTextRect.w);
         } else if(GameState.okPressed()) {
            this.attrIndex = 0;
            this.scrollOffset = 0;
            this.dirFlag = 0;
            this.wrapDescription(this.attrDescriptions[this.attrIndex], this.attrDescRect.w);
            this.state = 0;
         }

         if(GameState.cancelPressed()) {
            if(this.exitRequested == 1) {
               this.state = 11;
               this.exitRequested = 0;
            } else {
               this.manager.switchScreen(this.manager.mainScreen, false, true, true);
               GameCore.exitMenu();
            }
         }
         break;
      case 7:
         this.updateBuy();
         break;
      // Load page: up and down pick one of two slots.
      case 8:
         // A pending confirmation takes all input until it is confirmed or cancelled.
         if(this.loadConfirmPending) {
            if(GameState.actionPressed() || GameState.confirmPressed()) {
               this.manager.saveSystem.load(this.saveSlot);
               // mapEntryMode after loading decides where play resumes. 0 returns to mainScreen;
               // any other value opens the world map on manager.menu and selects the saved map
               // file there.
               if(GameState.mapEntryMode == 0) {
                  this.exitRequested = 0;
                  this.manager.switchScreen(this.manager.mainScreen, false, true, false);
               } else {
                  this.manager.switchScreen(this.manager.menu, false, true, false);
                  this.manager.menu.setState(11);
                  this.manager.menu.selectMapByName(SaveSlots.currentMapFile);
               }

               this.loadConfirmPending = false;
            }

            if(GameState.cancelPressed()) {
               this.loadConfirmPending = false;
            }
            break;
         }

         if(GameState.upPressed()) {
            this.saveSlot = (this.saveSlot + 2 - 1) % 2;
         } else if(GameState.downPressed()) {
            this.saveSlot = (this.saveSlot + 1) % 2;
         }

         // The press is ignored for a slot whose saveExists flag is false.
         if((GameState.actionPressed() || GameState.confirmPressed()) && GameState.saveExists[this.saveSlot]) {
            // Slot 0 loads at once. Slot 1 asks first if its saveKinds entry is 2, and loads at
            // once otherwise.
            if(this.saveSlot == 0) {
               this.manager.saveSystem.load(this.saveSlot);
               if(GameState.mapEntryMode == 0) {
                  this.manager.switchScreen(this.manager.mainScreen, false, true, false);
               } else {
                  System.out.println("load");
                  this.manager.switchScreen(this.manager.menu, false, true, false);
                  this.manager.menu.setState(11);
                  this.manager.menu.selectMapByName(SaveSlots.currentMapFile);
               }
            } else if(GameState.saveKinds[1] == 2) {
               this.loadConfirmPending = true;
               this.wrapStoryText("\u6b64\u5b58\u6863\u4e3a\u81ea\u52a8\u5b58\u6863\uff0c\u8bfb\u53d6\u540e\u5c06\u8fd4\u56de\u4e16\u754c\u5730\u56fe\uff0c\u662f\u5426\u8bfb\u53d6\uff1f", this.popupRect.w);
            } else {
               this.manager.saveSystem.load(this.saveSlot);
               if(GameState.mapEntryMode == 0) {
                  this.manager.switchScreen(this.manager.mainScreen, false, true, false);
               } else {
                  System.out.println("load");
                  this.manager.switchScreen(this.manager.menu, false, true, false);
                  this.manager.menu.setState(11);
                  this.manager.menu.selectMapByName(SaveSlots.currentMapFile);
               }
            }
         }

         if(GameState.cancelPressed()) {
            this.state = 6;
         }
         break;
      case 9:
         // Up or left pages back, and down or right pages forward. Confirm or cancel closes the
         // page. The page index is kept on titleScreen and clamped to 0…pageCount − 1.
         if(!GameState.upPressed() && !GameState.backPressed()) {
            if(!GameState.downPressed() && !GameState.okPressed()) {
               if(!GameState.confirmPressed() && !GameState.cancelPressed()) {
                  break;
               }

               this.state = 6;
               break;
            }

            if(this.manager.titleScreen.helpPage < MainMenuScreen.helpPageCount - 1) {
               ++this.manager.titleScreen.helpPage;
            }
            break;
         }

         if(this.manager.titleScreen.helpPage > 0) {
            --this.manager.titleScreen.helpPage;
         }
         break;
      case 10:
         // In messageMode, the noticeShown set below redirects to goTo(2) on the next frame.
         if(this.manager.noticeShown && GameCore.messageMode) {
            this.manager.goTo(2);
         }

         // Slot list: up and down choose among the three equipped slots.
         if(this.equipListMode) {
            if(GameState.upPressed()) {
               this.enhanceSlot = (this.enhanceSlot + 3 - 1) % 3;
            } else if(GameState.downPressed()) {
               this.enhanceSlot = (this.enhanceSlot + 1) % 3;
            }

            if(GameState.actionPressed() || GameState.confirmPressed()) {
               // If Item.nameOf for the slot equals the fixed string compared here, a message is
               // shown and the list stays open. Otherwise the detail view opens with a prompt in
               // popupLines.
               if(Item.nameOf(GameState.equipped[this.enhanceSlot]).equals("\u65e0\u9700\u5f3a\u5316")) {
                  MessageBox.show("\u88c5\u5907\u6700\u5f3a\uff0c\u65e0\u9700\u5f3a\u5316", false);
               } else {
                  this.equipListMode = false;
                  this.wrapDescription(new StringBuffer().append(Item.nameOf(GameState.equipped[this.enhanceSlot])).append("|\u662f\u5426\u5f3a\u5316?").toString(), this.enhanceIconRect1.w * 3);
                  // The next tier is computed now and only previewed. It is committed below,
                  // once the enhancement animation reports isActionDone.
                  this.enhanceTarget = Item.upgradeOf(GameState.equipped[this.enhanceSlot]);
               }
            }

            if(GameState.cancelPressed()) {
               if(this.exitRequested == 1) {
                  this.state = 11;
                  this.exitRequested = 0;
                  break;
               }

               this.manager.switchScreen(this.manager.mainScreen, false, true, true);
               GameCore.exitMenu();
            }
            break;
         }

         // While the animation runs, update only checks whether it has finished; no keys are read.
         if(this.enhancing) {
            // Animation 0 of uiAtlas advances every frame here, and paintEnhance draws it while
            // enhancing is true.
            this.uiAtlas.play(0, 1);
            if(this.uiAtlas.isActionDone()) {
               this.enhancing = false;
               // The cost and the material are read from the old item before it is replaced at
               // the end. Swapping these lines would charge for the next tier instead.
               PlayerStats.silver -= Item.upgradeCost(GameState.equipped[this.enhanceSlot]);
               String material = Item.materialOf(GameState.equipped[this.enhanceSlot]).trim();
               // The material is identified by the old item's material name, trimmed, wrapped in a
               // new Item. This removes it from the bag by that value.
               GameState.bag.remove(new Item(material));
               GameState.equipped[this.enhanceSlot] = this.enhanceTarget;
               // If the new item's name equals the same fixed string, the page returns to the
               // list. Otherwise the prompt and preview move on to the next tier, so confirm can
               // enhance again.
               if(Item.nameOf(GameState.equipped[this.enhanceSlot]).equals("\u65e0\u9700\u5f3a\u5316")) {
                  this.equipListMode = true;
                  this.enhancing = false;
                  break;
               }

               this.wrapDescription(new StringBuffer().append(Item.nameOf(GameState.equipped[this.enhanceSlot])).append("|\u662f\u5426\u5f3a\u5316?").toString(), this.enhanceIconRect1.w * 3);
               this.enhanceTarget = Item.upgradeOf(GameState.equipped[this.enhanceSlot]);
            }
            break;
         }

         // Detail view: confirm asks Item.upgradeCheck. 0 starts the animation, 1 and 2 show the
         // two shortage messages, and any other value shows the same message as the name check.
         if(GameState.actionPressed() || GameState.confirmPressed()) {
            if(Item.nameOf(GameState.equipped[this.enhanceSlot]).equals("\u65e0\u9700\u5f3a\u5316")) {
               MessageBox.show("\u88c5\u5907\u6700\u5f3a\uff0c\u65e0\u9700\u5f3a\u5316", false);
            }

            int check;
            if((check = Item.upgradeCheck(GameState.equipped[this.enhanceSlot])) == 0) {
               this.enhancing = true;
               // The animation restarts here, and the enhancing block above polls it each frame.
               this.uiAtlas.restartAction(0);
            } else if(check == 1) {
               MessageBox.show("\u94f6\u4e24\u4e0d\u591f", true);
               // This flag triggers the messageMode redirect above on the next frame.
               this.manager.noticeShown = true;
            } else if(check == 2) {
               MessageBox.show("\u6750\u6599\u4e0d\u8db3", false);
            } else {
               MessageBox.show("\u88c5\u5907\u6700\u5f3a\uff0c\u65e0\u9700\u5f3a\u5316", false);
            }
         }

         // cancel goes back to the slot list, not out of the menu.
         if(GameState.cancelPressed()) {
            this.equipListMode = true;
         }
         break;
      case 11:
         this.updateMapSelect();
         break;
      case 12:
         // Save page, laid out like the load page. An existing save is overwritten only after a
         // confirmation, and an empty slot is written at once.
         if(this.saveConfirmPending) {
            if(GameState.actionPressed() || GameState.confirmPressed()) {
               this.manager.saveSystem.save(this.saveSlot);
               this.saveConfirmPending = false;
            }

            if(GameState.cancelPressed()) {
               this.saveConfirmPending = false;
            }
            break;
         }

         if(GameState.upPressed()) {
            this.saveSlot = (this.saveSlot + 2 - 1) % 2;
         } else if(GameState.downPressed()) {
            this.saveSlot = (this.saveSlot + 1) % 2;
         }

         if(GameState.actionPressed() || GameState.confirmPressed()) {
            // Slot 0 asks before overwriting. Slot 1 uses a different question when its saveKinds
            // entry is 2.
            if(this.saveSlot == 0) {
               if(GameState.saveExists[this.saveSlot]) {
                  this.saveConfirmPending = true;
                  this.wrapStoryText("\u5df2\u6709\u5b58\u6863\uff0c\u662f\u5426\u8986\u76d6\uff1f", this.popupRect.w);
               } else {
                  this.manager.saveSystem.save(this.saveSlot);
               }
            } else if(GameState.saveExists[this.saveSlot]) {
               if(GameState.saveKinds[this.saveSlot] == 2) {
                  this.saveConfirmPending = true;
                  this.wrapStoryText("\u6b64\u5b58\u6863\u4e3a\u81ea\u52a8\u5b58\u6863\uff0c\u624b\u52a8\u8bb0\u5f55\u540e\u53ef\u80fd\u88ab\u8986\u76d6\uff0c  \u662f\u5426\u8bb0\u5f55\uff1f", this.popupRect.w);
               } else {
                  this.saveConfirmPending = true;
                  this.wrapStoryText("\u5df2\u6709\u5b58\u6863\uff0c\u662f\u5426\u8986\u76d6\uff1f", this.popupRect.w);
               }
            } else {
               this.manager.saveSystem.save(this.saveSlot);
            }
         }

         // cancel leaves the menu when pendingAction is 0; otherwise it returns to the world map
         // page that opened this page.
         if(GameState.cancelPressed()) {
            if(this.pendingAction == 0) {
               this.manager.switchScreen(this.manager.mainScreen, false, true, false);
               GameCore.exitMenu();
               break;
            }

            this.state = 11;
         }
         break;
      // Skill tutorial. Steps advance on frame counts or on presses and post Notices; keys are
      // read only in the steps that wait for one.
      case 13:
         switch(this.tutorialPhase) {
         // Waits 20 frames, then resets the equipment and skill cursors so those pages look
         // freshly entered.
         case 0:
            ++this.phaseTimer;
            if(this.phaseTimer == 20) {
               ++this.tutorialPhase;
               this.subIndex = 0;
               // The tutorial shows pages 0-2 as freshly entered; phase 3 walks the skill cursor
               // 0→3→0.
               this.equipIndex = 0;
               this.skillIndex = 0;
               this.skillScroll = 0;
               this.phaseTimer = 0;
               GameState.notices.addElement(new Notice("\u6309\u53f3\u952e\u5207\u6362\u5230\u6280\u80fd\u83dc\u5355", -1, false));
            }
            break;
         case 1:
            // Each okPressed advances the shown page (subIndex) by one, and paint shows the
            // status, equipment or skills page by it.
            if(this.subIndex < 3 && GameState.okPressed()) {
               ++this.subIndex;
            }

            switch(this.subIndex) {
            case 0:
               this.attrIndex = 0;
               this.wrapDescription(this.attrDescriptions[this.attrIndex], this.attrDescRect.w);
               break;
            case 1:
               this.wrapDescription(GameState.equipped[this.equipIndex].description, this.equipDescRect.w);
               break;
            case 2:
               this.wrapDescription(Calc.skillDesc(this.skillIndex, GameState.skillLevels[this.skillIndex]), this.skillDescRect.w);
               break;
            default:
               break;
            }

            // Reaching the skills page ends this step.
            if(this.subIndex == 2) {
               GameState.quantityRepeatOff = false;
               GameState.tutorialTarget = null;
               ++this.tutorialPhase;
               this.phaseTimer = 0;
               GameState.notices.addElement(new Notice("\u5728\u6280\u80fd\u83dc\u5355\u53ef\u5bf9\u6280\u80fd\u8fdb\u884c\u5347\u7ea7", 2000, false));
            }
            break;
         case 2:
            ++this.phaseTimer;
            if(this.phaseTimer == 20) {
               ++this.tutorialPhase;
               this.phaseTimer = 0;
               this.phaseCounter = 0;
               GameState.notices.addElement(new Notice("\u6309\u4e0a\u4e0b\u952e\u9009\u62e9\u4e0d\u540c\u6280\u80fd", -1, false));
            }
            break;
         // Every third frame the skill cursor moves: t3 → 1, t6 → 2, t9 → 3, t12 → 4 and back to 3
         // in the same tick, t15 → 2, t18 → 1, t21 → 0, which ends the step. skillScroll stays 0,
         // so rows 0 to 3 are on screen throughout.
         case 3:
            ++this.phaseTimer;
            if(this.phaseTimer % 3 == 0) {
               if(this.phaseCounter < 4) {
                  ++this.skillIndex;
                  ++this.phaseCounter;
               }

               if(this.phaseCounter == 4) {
                  --this.skillIndex;
                  if(this.skillIndex < 0) {
                     this.skillIndex = 0;
                  }
               }

               if(this.skillIndex == 0 && this.phaseCounter == 4) {
                  GameState.quantityRepeatOff = false;
                  GameState.tutorialTarget = null;
                  ++this.tutorialPhase;
                  GameState.notices.removeAllElements();
                  GameState.notices.addElement(new Notice("\u63095\u952e\u53ef\u5347\u7ea7\u6280\u80fd\uff0c\u4f46\u9700\u8981\u5fc3\u6cd5", 2000, false));
               }
            }

            // The description follows the cursor every frame.
            this.wrapDescription(Calc.skillDesc(this.skillIndex, GameState.skillLevels[this.skillIndex]), this.skillDescRect.w);
            break;
         // Waits 40 frames, then asks for the exit key.
         case 4:
            ++this.phaseTimer;
            if(this.phaseTimer == 40) {
               ++this.tutorialPhase;
               this.phaseTimer = 0;
               GameState.notices.addElement(new Notice("\u6309\u53f3\u8f6f\u952e\u9000\u51fa\u83dc\u5355", -1, false));
            }
            break;
         // cancel leaves the menu and resets the tutorial counters, so the next run starts at step
         // 0.
         case 5:
            if(GameState.cancelPressed()) {
               GameState.quantityRepeatOff = false;
               GameState.tutorialTarget = null;
               this.manager.switchScreen(this.manager.mainScreen, false, true, true);
               GameCore.exitMenu();
               this.subIndex = 0;
               this.phaseTimer = 0;
               this.tutorialPhase = 0;
               this.phaseTimer = 0;
               this.phaseCounter = 0;
               inMenu = false;
            }
            break;
         default:
            break;
         }
         break;
      case 14:
         // Confirm returns to the title screen and drops the atlases and images. init()
         // must run again before any menu page is painted.
         if(GameState.confirmPressed()) {
            this.manager.mainScreen.release();
            this.manager.switchScreen(this.manager.titleScreen, true, true, true);
            this.manager.titleScreen.setMenuState(3);
            this.manager.titleScreen.state = 1;
            GameState.resetGameData();
            this.manager.titleScreen.selectedSlot = GameState.currentSlot;
            this.starImage = null;
            this.itemImages = null;
            this.uiAtlas.release();
            this.uiAtlas = null;
            this.frameAtlas.release();
            this.frameAtlas = null;
            this.mapMarkerAtlas.release();
            this.mapMarkerAtlas = null;
            this.cursorAtlas.release();
            this.cursorAtlas = null;
            this.selectAtlas.release();
            this.selectAtlas = null;
            this.mapImage = null;
            MapScene.initialized = false;
            break;
         }

         if(GameState.cancelPressed()) {
            this.state = 6;
         }
         break;
      // Attribute tutorial: the same timed pattern on the status page. It then has the player
      // spend one point on each attribute in turn.
      case 15:
         switch(this.tutorialPhase) {
         case 0:
            ++this.phaseTimer;
            if(this.phaseTimer == 20) {
               ++this.tutorialPhase;
               this.phaseTimer = 0;
               GameState.notices.addElement(new Notice("\u5728\u72b6\u6001\u83dc\u5355\u4e0b\u53ef\u5206\u914d\u4eba\u7269\u5c5e\u6027", 4000, false));
            }
            break;
         case 1:
            ++this.phaseTimer;
            if(this.phaseTimer == 40) {
               ++this.tutorialPhase;
               this.phaseTimer = 0;
               this.phaseCounter = 0;
               GameState.notices.addElement(new Notice("\u6309\u4e0a\u4e0b\u952e\u9009\u62e9\u56db\u9879\u4e0d\u540c\u7684\u5c5e\u6027", -1, false));
            }
            break;
         // Every third frame attrIndex moves down the list with dirFlag 1, clamped at 3, then back
         // up with dirFlag 0. Starting from 0: t3 → 1, t6 → 2, t9 → 3, t12 → 3 and then 2, t15 →
         // 1, t18 → 0. There the step ends and grants four stat points to spend in the steps
         // below.
         case 2:
            ++this.phaseTimer;
            if(this.phaseTimer % 3 == 0) {
               if(this.phaseCounter < 4) {
                  ++this.attrIndex;
                  ++this.phaseCounter;
                  this.dirFlag = 1;
                  if(this.attrIndex == 4) {
                     this.attrIndex = 3;
                  }
               }

               if(this.phaseCounter == 4) {
                  this.dirFlag = 0;
                  --this.attrIndex;
               }

               if(this.attrIndex == 0 && this.phaseCounter == 4) {
                  GameState.quantityRepeatOff = false;
                  GameState.tutorialTarget = null;
                  ++this.tutorialPhase;
                  PlayerStats.statPoints += 4;
                  GameState.notices.removeAllElements();
                  GameState.notices.addElement(new Notice("\u63095\u952e\u5206\u914d\u5c5e\u6027\u70b9", -1, false));
               }
            }
            break;
         // Steps 3, 5, 7 and 9 spend one point on the current attribute on confirm or action.
         // Steps 4, 6 and 8 wait for one down press to reach the next attribute, with dirFlag 1 so
         // it shows as the second row.
         case 3:
            if(GameState.confirmPressed() || GameState.actionPressed()) {
               GameState.quantityRepeatOff = false;
               GameState.tutorialTarget = null;
               if(PlayerStats.statPoints > 0) {
                  PlayerStats.statValues[this.attrIndex]++;
                  PlayerStats.statPoints--;
               }

               ++this.tutorialPhase;
               this.awaitingKey = true;
               GameState.notices.addElement(new Notice("\u6309\u4e0b\u952e\u9009\u62e9\u7b4b\u9aa8", -1, false));
            }
            break;
         case 4:
            if(this.awaitingKey && GameState.downPressed()) {
               GameState.quantityRepeatOff = false;
               GameState.tutorialTarget = null;
               ++this.attrIndex;
               this.awaitingKey = false;
               ++this.tutorialPhase;
               this.dirFlag = 1;
               this.awaitingKey = true;
               GameState.notices.addElement(new Notice("\u63095\u952e\u5206\u914d\u5c5e\u6027\u70b9", -1, false));
            }

            if(GameState.confirmPressed()) {
            }
            break;
         case 5:
            if(GameState.confirmPressed() || GameState.actionPressed()) {
               GameState.quantityRepeatOff = false;
               GameState.tutorialTarget = null;
               if(PlayerStats.statPoints > 0) {
                  PlayerStats.statValues[this.attrIndex]++;
                  PlayerStats.statPoints--;
               }

               ++this.tutorialPhase;
               this.awaitingKey = true;
               GameState.notices.addElement(new Notice("\u6309\u4e0b\u952e\u9009\u62e9\u8eab\u6cd5", -1, false));
            }
            break;
         case 6:
            if(this.awaitingKey && GameState.downPressed()) {
               GameState.quantityRepeatOff = false;
               GameState.tutorialTarget = null;
               ++this.attrIndex;
               this.awaitingKey = false;
               ++this.tutorialPhase;
               this.dirFlag = 1;
               this.awaitingKey = true;
               GameState.notices.addElement(new Notice("\u63095\u952e\u5206\u914d\u5c5e\u6027\u70b9", -1, false));
            }

            if(GameState.confirmPressed()) {
            }
            break;
         case 7:
            if(GameState.confirmPressed() || GameState.actionPressed()) {
               GameState.quantityRepeatOff = false;
               GameState.tutorialTarget = null;
               if(PlayerStats.statPoints > 0) {
                  PlayerStats.statValues[this.attrIndex]++;
                  PlayerStats.statPoints--;
               }

               ++this.tutorialPhase;
               this.awaitingKey = true;
               GameState.notices.addElement(new Notice("\u6309\u4e0b\u952e\u9009\u62e9\u5185\u529b", -1, false));
            }
            break;
         case 8:
            if(this.awaitingKey && GameState.downPressed()) {
               GameState.quantityRepeatOff = false;
               GameState.tutorialTarget = null;
               ++this.attrIndex;
               this.awaitingKey = false;
               ++this.tutorialPhase;
               this.dirFlag = 1;
               this.awaitingKey = true;
               GameState.notices.addElement(new Notice("\u63095\u952e\u5206\u914d\u5c5e\u6027\u70b9", -1, false));
            }

            if(GameState.confirmPressed()) {
            }
            break;
         case 9:
            if(GameState.confirmPressed() || GameState.actionPressed()) {
               GameState.quantityRepeatOff = false;
               GameState.tutorialTarget = null;
               if(PlayerStats.statPoints > 0) {
                  PlayerStats.statValues[this.attrIndex]++;
                  PlayerStats.statPoints--;
               }

               ++this.tutorialPhase;
               this.awaitingKey = true;
               GameState.notices.addElement(new Notice("\u6309\u53f3\u8f6f\u952e\u9000\u51fa\u83dc\u5355", -1, false));
            }
            break;
         case 10:
            if(GameState.cancelPressed()) {
               GameState.quantityRepeatOff = false;
               GameState.tutorialTarget = null;
               this.manager.switchScreen(this.manager.mainScreen, false, true, true);
               GameCore.exitMenu();
               this.phaseTimer = 0;
               this.tutorialPhase = 0;
               this.phaseTimer = 0;
               this.phaseCounter = 0;
               inMenu = false;
            }
            break;
         default:
            break;
         }

         // The description is re-wrapped every frame, so it always matches attrIndex.
         this.wrapDescription(this.attrDescriptions[this.attrIndex], this.attrDescRect.w);
         break;
      // Mall page: a short list of entries filtered by refreshVisibleItems.
      case 16:
         if(GameState.upPressed()) {
            --this.listIndex;
            if(this.listIndex < 0) {
               this.listIndex = 0;
            }

            GameState.clearKeys();
         } else if(GameState.downPressed()) {
            ++this.listIndex;
            if(this.listIndex > this.visibleItems.size() - 1) {
               this.listIndex = this.visibleItems.size() - 1;
            }

            GameState.clearKeys();
         }

         if(GameState.actionPressed() || GameState.confirmPressed()) {
            // findItemIndex maps the label back to its position in allItems, so hidden entries do
            // not shift the number. With entry 0 hidden, the first visible row is allItems[1] and
            // calls goTo(2).
            this.manager.goTo(this.findItemIndex(this.visibleItems.elementAt(this.listIndex).toString()) + 1);
            GameState.clearKeys();
         }

         if(GameState.cancelPressed()) {
            this.manager.switchScreen(this.manager.mainScreen, false, true, true);
            GameCore.exitMenu();
         }

         // The description is chosen by comparing the selected label with allItems, and is
         // re-wrapped every frame.
         if(this.visibleItems.elementAt(this.listIndex).toString().equals(this.allItems[1])) {
            this.wrapDescription("\u7acb\u523b\u83b7\u5f9720000\u94f6\u4e24", this.mallDescRect.w);
            break;
         }

         if(this.visibleItems.elementAt(this.listIndex).toString().equals(this.allItems[2])) {
            this.wrapDescription("\u7acb\u523b\u83b7\u5f974000\u5fc3\u6cd5", this.mallDescRect.w);
            break;
         }

         if(this.visibleItems.elementAt(this.listIndex).toString().equals(this.allItems[0])) {
            this.wrapDescription("\u6e38\u620f\u4e2d\u83b7\u5f97\u7ecf\u9a8c\u7684\u901f\u5ea6\u52a0\u500d", this.mallDescRect.w);
         }
         break;
      default:
         break;
      }

      // The world map page clears keys inside updateMapSelect instead, and only when no direction
      // key is pressed.
      if(this.state != 11) {
         GameState.clearKeys();
      }
   }

   /**
    * Rebuilds visibleItems from allItems, skipping indices flagged in GameCore.notShown, and pulls
    * listIndex back inside the shorter list. If every entry is hidden, listIndex becomes −1.
    */
   public final void refreshVisibleItems() {
      this.visibleItems.removeAllElements();

      for(int i = 0; i < this.allItems.length; ++i) {
         if(!GameCore.notShown[i]) {
            this.visibleItems.addElement(this.allItems[i]);
         }
      }

      if(this.listIndex >= this.visibleItems.size()) {
         this.listIndex = this.visibleItems.size() - 1;
      }
   }

   /**
    * Needs uiAtlas from init. Sets the mall's description rect and its three labels, then rebuilds
    * the visible list and puts the cursor on the first row.
    */
   public final void initMenu() {
      this.mallDescRect = this.uiAtlas.getSprite(7).rect(6);
      this.allItems = new String[]{"\u53cc\u500d\u7ecf\u9a8c", "\u94f6\u4e2420000", "\u5fc3\u6cd54000"};
      this.refreshVisibleItems();
      this.listIndex = 0;
   }

   /**
    * Returns the allItems position of label. If several entries match, the last one wins; an
    * unknown label gives 0.
    */
   private int findItemIndex(String label) {
      int found = 0;

      for(int i = 0; i < this.allItems.length; ++i) {
         if(label.equals(this.allItems[i])) {
            found = i;
         }
      }

      return found;
   }

   /**
    * Draws the mall page. The cursor uses shopCursorRects, the title sits in mallRects[0] and
    * visible row i in mallRects[i + 1]. For the silver and spirit entries, the currency icon (28
    * or 29) and the current balance are shown as well.
    */
   private void paintMall(Graphics g) {
      this.uiAtlas.getSprite(7).draw(g, this.originX, this.originY);
      this.drawText(g, "\u6e38\u620f\u5546\u57ce", 0, this.mallRects[0]);
      this.uiAtlas.getSprite(15).draw(g, this.originX + this.shopCursorRects[this.listIndex].x, this.originY + this.shopCursorRects[this.listIndex].y);

      for(int i = 0; i < this.visibleItems.size(); ++i) {
         this.drawText(g, this.visibleItems.elementAt(i).toString(), 0, this.mallRects[i + 1]);
      }

      if(this.visibleItems.elementAt(this.listIndex).toString().equals(this.allItems[1])) {
         this.manager.mainScreen.menu.drawIcon(g, 28, this.mallRects[12]);
         this.drawText(g, String.valueOf(PlayerStats.silver), 0, this.mallRects[5]);
      } else if(this.visibleItems.elementAt(this.listIndex).toString().equals(this.allItems[2])) {
         this.manager.mainScreen.menu.drawIcon(g, 29, this.mallRects[12]);
         this.drawText(g, String.valueOf(GameState.playerStats.spirit), 0, this.mallRects[5]);
      }

      for(int i = 0; i < this.popupLines.size(); ++i) {
         String line = (String)this.popupLines.elementAt(i);
         g.setFont(GameState.font);
         g.setColor(16116412);
         g.drawString(line, this.originX + this.mallDescRect.x, this.originY + this.mallDescRect.y + i * GameState.lineHeight, 0);
      }
   }

   /**
    * Leaves the menu for mainScreen and loads the map file of selectedMap, so a node with a file
    * column must be selected.
    */
   public final void enterMap() {
      System.out.println("go...inmap");
      GameState.mapEntryMode = 0;
      this.manager.switchScreen(this.manager.mainScreen, false, true, true);
      MessageBox.loadMapFile(this.manager, mapNames[this.selectedMap][1], -1, -1);
      GameCore.exitMenu();
   }

   private void updateMapSelect() {
      // Up, down and back move the cursor 8 px within about 10 to 350. The okPressed test is
      // inverted, so the final else is the rightward move, and the branch between runs only when
      // no direction key is pressed.
      if(GameState.upPressed()) {
         this.mapSelected = false;
         if(this.cursorY > 10) {
            this.cursorY -= 8;
            // The view pans 8 px with the cursor while the cursor's screen position is above half
            // of GameState.mapHeight and the offset is below 30.
            if(this.cursorY + this.mapOffsetY < GameState.mapHeight / 2 && this.mapOffsetY < 30) {
               this.mapOffsetY += 8;
            }
         }
      } else if(GameState.downPressed()) {
         this.mapSelected = false;
         if(this.cursorY < 350) {
            this.cursorY += 8;
            // Moving down pans while the cursor is below half the height and the offset is above
            // GameState.mapHeight − 360.
            if(this.cursorY + this.mapOffsetY > GameState.mapHeight / 2 && this.mapOffsetY > GameState.mapHeight - 360) {
               this.mapOffsetY -= 8;
            }
         }
      } else if(GameState.backPressed()) {
         this.mapSelected = false;
         if(this.cursorX > 10) {
            this.cursorX -= 8;
            if(this.cursorX + this.mapOffsetX < GameState.mapWidth / 2 && this.mapOffsetX < -10) {
               this.mapOffsetX += 8;
            }
         }
      } else if(!GameState.okPressed()) {
         // snap the cursor onto an unlocked map node within 25 pixels
         for(int i = 0; i < mapNodes.length && i <= GameState.unlockedMap; ++i) {
            int nodeX = mapNodes[i][1];
            int nodeY = mapNodes[i][2];
            // Snap radius example: cursor (100, 236) and node (121, 236) are 21 px apart, which is
            // under 25, so the cursor jumps onto the node. Only the first close-enough unlocked
            // node in index order is taken.
            if(ResourceUtil.sqrt((nodeX - this.cursorX) * (nodeX - this.cursorX) + (nodeY - this.cursorY) * (nodeY - this.cursorY)) < 25) {
               this.cursorX = mapNodes[i][1];
               this.cursorY = mapNodes[i][2];
               this.mapSelected = true;
               this.selectedMap = i;
               break;
            }
         }

         // Entering a selected node loads its map file. The one combination of map id 17 and the
         // fixed node name is routed through enterMap in messageMode, or manager.goTo(0)
         // otherwise.
         if(this.mapSelected && (GameState.actionPressed() || GameState.confirmPressed())) {
            if(GameState.getMapId() == 17 && mapNames[this.selectedMap][0].equals("\u987a\u5929\u5e9c")) {
               if(GameCore.messageMode) {
                  this.enterMap();
               } else {
                  this.manager.goTo(0);
               }
            } else {
               GameState.mapEntryMode = 0;
               this.manager.switchScreen(this.manager.mainScreen, false, true, true);
               MessageBox.loadMapFile(this.manager, mapNames[this.selectedMap][1], -1, -1);
               GameCore.exitMenu();
            }
         }

         // Key 0 switches to the save page. pendingAction 1 then makes
         // cancel there return to the map instead of leaving the menu.
         if(GameState.digitPressed() == 0) {
            this.setState(12);
            this.pendingAction = 1;
         }

         // The confirm key opens the status page from the map and sets exitRequested, so cancel on
         // those pages returns here. If a node was selected, the same press has also entered it
         // above.
         if(GameState.confirmPressed()) {
            this.resetCursor();
            this.manager.menu.setState(0);
            this.exitRequested = 1;
         }

         GameState.clearKeys();
      } else {
         // okPressed moves the cursor right, with pan limits mirrored from the left move.
         this.mapSelected = false;
         if(this.cursorX < 350) {
            this.cursorX += 8;
            if(this.cursorX + this.mapOffsetX > GameState.mapWidth / 2 && this.mapOffsetX > GameState.mapWidth - 360) {
               this.mapOffsetX -= 8;
            }
         }
      }
   }

   /**
    * Replaces every occurrence of placeholder with replacement: ("aXb", 'X', "12") gives "a12b".
    */
   private static String replaceChar(String text, char placeholder, String replacement) {
      char[] chars = text.toCharArray();
      StringBuffer buffer = new StringBuffer();

      for(int i = 0; i < chars.length; ++i) {
         if(chars[i] == placeholder) {
            buffer.append(replacement);
         } else {
            buffer.append(chars[i]);
         }
      }

      return buffer.toString();
   }

   /**
    * Shop input for one frame. With an empty shop list nothing is handled, not even cancel.
    */
   private void updateBuy() {
      // After a shortage message in messageMode, noticeShown makes the next frame call
      // manager.goTo(2) for a silver shortage or goTo(3) for a spirit shortage.
      if(this.manager.noticeShown && GameCore.messageMode) {
         if(this.pendingMessage.equals("\u94f6\u4e24\u4e0d\u591f")) {
            this.manager.goTo(2);
         } else if(this.pendingMessage.equals("\u5fc3\u6cd5\u4e0d\u591f")) {
            this.manager.goTo(3);
         }
      }

      if(this.shopItems.size() > 0) {
         if(this.buyConfirmOpen) {
            // back lowers the quantity and wraps from 1 to maxTradeQuantity.
            if(GameState.backPressed()) {
               if(this.quantity > 1) {
                  --this.quantity;
               } else {
                  this.quantity = this.maxTradeQuantity();
               }

               this.quantityTimer = 0;
               this.quantityRepeat = true;
               this.quantityDirection = 0;
            }

            // ok raises the quantity only while the current total is affordable in the page's
            // currency, and wraps to 1 at maxTradeQuantity.
            if(GameState.okPressed()) {
               if((this.currencyMode == 0 ? PlayerStats.silver : GameState.playerStats.spirit) >= this.selectedItem.price * this.quantity) {
                  if(this.quantity < this.maxTradeQuantity()) {
                     ++this.quantity;
                  } else {
                     this.quantity = 1;
                  }
               }

               this.quantityTimer = 0;
               this.quantityRepeat = true;
               this.quantityDirection = 1;
            }

            // Buying charges price × quantity and adds the units one at a time. A shortage shows
            // the message, with MessageBox.show's second argument true only in messageMode, and
            // sets up the redirect at the top.
            if(GameState.actionPressed() || GameState.confirmPressed()) {
               if(this.currencyMode == 0) {
                  if(PlayerStats.silver >= this.selectedItem.price * this.quantity) {
                     PlayerStats.silver -= this.selectedItem.price * this.quantity;

                     for(int i = 0; i < this.quantity; ++i) {
                        GameState.bag.add(this.selectedItem);
                     }

                     MessageBox.show(new StringBuffer().append("\u4e70\u4e86").append(this.quantity).append("\u4e2a").append(this.selectedItem.name).append(",\u82b1\u8d39\u94f6\u4e24").append(String.valueOf(this.selectedItem.price * this.quantity)).toString(), false);
                  } else {
                     if(GameCore.messageMode) {
                        MessageBox.show("\u94f6\u4e24\u4e0d\u591f", true);
                     } else {
                        MessageBox.show("\u94f6\u4e24\u4e0d\u591f", false);
                     }

                     // This records which shortage happened, for the redirect at the top of
                     // updateBuy.
                     this.pendingMessage = "\u94f6\u4e24\u4e0d\u591f";
                     this.manager.noticeShown = true;
                  }
               } else if(GameState.playerStats.spirit >= this.selectedItem.price * this.quantity) {
                  GameState.playerStats.spirit -= this.selectedItem.price * this.quantity;

                  for(int i = 0; i < this.quantity; ++i) {
                     GameState.bag.add(this.selectedItem);
                  }

                  MessageBox.show(new StringBuffer().append("\u4e70\u4e86").append(this.quantity).append("\u4e2a").append(this.selectedItem.name).append(",\u82b1\u8d39\u5fc3\u6cd5").append(String.valueOf(this.selectedItem.price * this.quantity)).toString(), false);
               } else {
                  if(GameCore.messageMode) {
                     MessageBox.show("\u5fc3\u6cd5\u4e0d\u591f", true);
                  } else {
                     MessageBox.show("\u5fc3\u6cd5\u4e0d\u591f", false);
                  }

                  this.pendingMessage = "\u5fc3\u6cd5\u4e0d\u591f";
                  this.manager.noticeShown = true;
               }

               // The dialog closes after either outcome.
               this.buyConfirmOpen = false;
            }

            if(GameState.cancelPressed()) {
               this.buyConfirmOpen = false;
            }

            // The same auto-repeat as the sell dialog, bounded by maxTradeQuantity.
            if(this.quantityRepeat) {
               ++this.quantityTimer;
               if(this.quantityTimer > 5) {
                  if(this.quantityDirection == 0) {
                     if(this.quantity > 1) {
                        --this.quantity;
                     } else {
                        this.quantity = this.maxTradeQuantity();
                     }
                  } else if(this.quantity < this.maxTradeQuantity()) {
                     ++this.quantity;
                  } else {
                     this.quantity = 1;
                  }
               }
            }

            if(this.manager.keyReleased) {
               this.quantityRepeat = false;
            }
            return;
         }

         // The shop list moves like the bag list: four rows, wrapping at both ends, with scroll
         // limited to size − 4.
         if(GameState.upPressed()) {
            if(this.shopIndex > 0) {
               --this.shopIndex;
               this.selectedItem = (Item)this.shopItems.elementAt(this.shopIndex);
               this.wrapDescription(this.selectedItem.description, this.bagDescRect.w);
               if(this.shopIndex < this.shopItems.size() - 3 && this.shopScroll > 0) {
                  --this.shopScroll;
               }
            } else {
               this.shopIndex = this.shopItems.size() - 1;
               this.shopScroll = this.shopItems.size() - 1 - 4 + 1;
               this.selectedItem = (Item)this.shopItems.elementAt(this.shopIndex);
               this.wrapDescription(this.selectedItem.description, this.bagDescRect.w);
               if(this.shopIndex < this.shopItems.size() - 3 && this.shopScroll > 0) {
                  --this.shopScroll;
               }
            }
         }

         if(GameState.downPressed()) {
            if(this.shopIndex < this.shopItems.size() - 1) {
               ++this.shopIndex;
               this.selectedItem = (Item)this.shopItems.elementAt(this.shopIndex);
               this.wrapDescription(this.selectedItem.description, this.bagDescRect.w);
               if(this.shopIndex >= 3 && this.shopScroll < this.shopItems.size() - 4) {
                  ++this.shopScroll;
               }
            } else {
               this.shopIndex = 0;
               this.shopScroll = 0;
               this.selectedItem = (Item)this.shopItems.elementAt(this.shopIndex);
               this.wrapDescription(this.selectedItem.description, this.bagDescRect.w);
               if(this.shopIndex < this.shopItems.size() - 3 && this.shopScroll > 0) {
                  --this.shopScroll;
               }
            }
         }

         // action opens the quantity dialog at one unit.
         if(GameState.actionPressed()) {
            this.quantity = 1;
            this.buyConfirmOpen = true;
         }

         if(GameState.cancelPressed()) {
            this.manager.switchScreen(this.manager.mainScreen, false, true, false);
            GameCore.exitMenu();
         }
      }
   }

   /**
    * Largest quantity the buy dialog allows: the lower of the room left under 99 copies and what
    * the balance can buy. Owning 90 copies with 500 silver at price 20 gives min(9, 25) = 9. The
    * balance is chosen by the item's currencyType, while updateBuy's own checks use currencyMode.
    */
   private int maxTradeQuantity() {
      ItemBag bag = GameState.bag;
      Item item = this.selectedItem;
      int owned = 0;

      // Counts units rather than stacks, by scanning bag.items for the same name.
      for(int i = 0; i < bag.items.size(); ++i) {
         if(((Item)bag.items.elementAt(i)).name.equals(item.name)) {
            ++owned;
         }
      }

      int room = 99 - owned;
      int affordable;
      if(this.selectedItem.currencyType == 0) {
         affordable = PlayerStats.silver / this.selectedItem.price;
      } else {
         affordable = GameState.playerStats.spirit / this.selectedItem.price;
      }

      if(room < 0) {
         room = 0;
      }

      if(room > affordable) {
         return affordable;
      }

      return room;
   }

   /**
    * Returns the first Item in GameState.bag.items whose name equals the fixed string, or null
    * when there is none.
    */
   private static Item findMysteryChest() {
      for(int i = 0; i < GameState.bag.items.size(); ++i) {
         Item item;
         if((item = (Item)GameState.bag.items.elementAt(i)).name.equals("\u795e\u79d8\u5b9d\u7bb1")) {
            return item;
         }
      }

      return null;
   }

   /**
    * Returns the first Item in GameState.bag.items whose name equals the other fixed string, or
    * null when there is none.
    */
   private static Item findChestKey() {
      for(int i = 0; i < GameState.bag.items.size(); ++i) {
         Item item;
         if((item = (Item)GameState.bag.items.elementAt(i)).name.equals("\u5b9d\u7bb1\u94a5\u5319")) {
            return item;
         }
      }

      return null;
   }

   /**
    * Removes one unit of selectedItem from the bag and re-selects whatever slot is now at
    * bagIndex.
    */
   private void removeSelectedItem() {
      GameState.bag.remove(this.selectedItem);
      System.out.println("move now WU");
      // If the last slot disappeared, the cursor moves up to the new last slot.
      if(this.bagIndex > GameState.bag.slots.size() - 1) {
         this.bagIndex = GameState.bag.slots.size() - 1;
      }

      // Empty bag: the cursor rests at 0 with no item, and the hotkey checks below are skipped.
      if(this.bagIndex < 0) {
         this.bagIndex = 0;
         this.selectedItem = null;
         return;
      }

      System.out.println(new StringBuffer().append("baoSelect = ").append(this.bagIndex).toString());
      // Near the end of the list the window is pulled back. For example, 6 slots with index 3 give
      // scroll 2.
      if(this.bagIndex > GameState.bag.slots.size() - 4) {
         this.bagScroll = GameState.bag.slots.size() - 4;
         if(this.bagScroll < 0) {
            this.bagScroll = 0;
         }
      }

      // Once no unit of that name remains, its hotkey assignment is reset to −1. These checks use
      // the removed item, so they must run before selectedItem is replaced below.
      if(this.selectedItem.effectType == 0 && !GameState.bag.has(this.selectedItem.name) && GameState.hpPotionId == this.selectedItem.id) {
         GameState.hpPotionId = -1;
      }

      if(this.selectedItem.effectType == 1 && !GameState.bag.has(this.selectedItem.name) && GameState.mpPotionId == this.selectedItem.id) {
         GameState.mpPotionId = -1;
      }

      this.selectedEntry = (BagSlot)GameState.bag.slots.elementAt(this.bagIndex);
      this.selectedItem = this.selectedEntry.item;
      this.wrapDescription(this.selectedItem.description, this.bagDescRect.w);
   }

   public final void resetCursor() {
      this.attrIndex = 0;
      this.dirFlag = 0;
      this.scrollOffset = 0;
   }

   /**
    * Draws the page in state. The bag page is drawn inline; every other page has its own method.
    */
   public final void paint(Graphics g) {
      switch(this.state) {
      case 0:
         this.paintMain(g);
         break;
      case 1:
         this.paintEquipment(g);
         break;
      case 2:
         this.paintSkills(g);
         break;
      case 3:
         // Bag page. An exception while drawing is printed, and the rest of the page is skipped
         // for that frame.
         try {
            this.uiAtlas.getSprite(3).draw(g, this.originX, this.originY);
            // Rows are drawn from bagScroll for up to bagRows slots, and the cursor sprite marks
            // the row that matches bagIndex.
            if(this.selectedItem != null && GameState.bag.slots.size() > 0) {
               for(int i = 0; i < this.bagRows; ++i) {
                  if(this.bagScroll + i < GameState.bag.slots.size()) {
                     BagSlot slot = (BagSlot)GameState.bag.slots.elementAt(this.bagScroll + i);
                     if(this.bagIndex == this.bagScroll + i) {
                        this.uiAtlas.getSprite(15).draw(g, this.originX + this.bagCursorRects[i].x, this.originY + this.bagCursorRects[i].y);
                     }

                     this.drawSkillIcon(g, slot.item.icon, this.bagIconRects[i]);
                     this.drawText(g, slot.item.name, 0, this.bagNameRects[i]);
                     this.drawText(g, String.valueOf(slot.count), 0, this.bagCountRects[i]);
                     this.drawText(g, "\u4e2a", 0, this.bagUnitRects[i]);
                  }
               }

               if(this.selectedItem != null) {
                  // Status lines: the item name, plus a hotkey marker if this item is the assigned
                  // hp or mp potion.
                  this.drawText(g, this.selectedItem.getName(), 1, this.bagStatusRects[0]);
                  if(this.selectedItem.effectType == 0 && this.selectedItem.id == GameState.hpPotionId) {
                     this.drawText(g, "\u5feb\u6377\u952e*", 1, this.bagStatusRects[1]);
                  } else if(this.selectedItem.effectType == 1 && this.selectedItem.id == GameState.mpPotionId) {
                     this.drawText(g, "\u5feb\u6377\u952e#", 1, this.bagStatusRects[1]);
                  } else {
                     this.drawText(g, "", 1, this.bagStatusRects[1]);
                  }

                  this.drawText(g, "\u5feb\u6377\u952e*", 0, this.bagHotkeyRects[0]);
                  this.drawText(g, "\u5feb\u6377\u952e#", 0, this.bagHotkeyRects[1]);
                  // Icons of the two assigned hotkey items; −1 means none is assigned.
                  if(GameState.hpPotionId != -1) {
                     this.drawSkillIcon(g, Item.iconById(GameState.hpPotionId), this.bagHotkeyRects[2]);
                  }

                  if(GameState.mpPotionId != -1) {
                     this.drawSkillIcon(g, Item.iconById(GameState.mpPotionId), this.bagHotkeyRects[3]);
                  }

                  for(int i = 0; i < this.popupLines.size(); ++i) {
                     String line = (String)this.popupLines.elementAt(i);
                     g.setFont(GameState.font);
                     g.setColor(16116412);
                     g.drawString(line, this.originX + this.bagDescRect.x, this.originY + this.bagDescRect.y + i * GameState.lineHeight, 0);
                  }

                  // Scroll bar position: with 5 slots, index 2 and a bar height of 60, barY is y +
                  // 30. The bar is skipped for a single slot, where the divisor would be 0.
                  if(GameState.bag.slots.size() > 1) {
                     int barX = this.bagScrollRect.x;
                     int barY = this.bagScrollRect.y + this.bagScrollRect.h * this.bagIndex / (GameState.bag.slots.size() - 1);
                     this.uiAtlas.getSprite(22).draw(g, this.originX + barX, this.originY + barY);
                  }

                  // Action menu overlay: actionRects 0 to 2 hold the labels and 3 to 5 the cursor
                  // positions.
                  if(this.actionMenuOpen) {
                     this.uiAtlas.getSprite(9).draw(g, this.originX, this.originY);

                     for(int i = 0; i < this.actionStates.length; ++i) {
                        if(this.actionIndex == i) {
                           this.uiAtlas.getSprite(16).draw(g, this.originX + this.actionRects[i + 3].x, this.originY + this.actionRects[i + 3].y);
                        }

                        this.drawText(g, this.itemActions[i], this.actionStates[i], this.actionRects[i]);
                     }
                  }

                  // Sell overlay: icon, name, quantity, the total sellPrice × quantity and the
                  // silver icon (28).
                  if(this.sellMenuOpen) {
                     this.uiAtlas.getSprite(10).draw(g, this.originX, this.originY);
                     this.drawSkillIcon(g, this.selectedItem.icon, this.tradeRects[0]);
                     this.drawText(g, this.selectedItem.name, 0, this.tradeRects[1]);
                     this.drawText(g, String.valueOf(this.quantity), 0, this.tradeRects[2]);
                     this.drawText(g, String.valueOf(this.quantity * this.selectedItem.sellPrice), 0, this.tradeRects[3]);
                     this.drawSkillIcon(g, 28, this.tradeRects[4]);
                  }
               }
            }
         } catch (Exception e) {
            System.out.println(new StringBuffer().append("draw daoju err = ").append(e).toString());
            e.printStackTrace();
         }
         break;
      case 4:
         this.paintCatalog(g);
         break;
      case 5:
         this.paintStory(g);
         break;
      case 6:
         this.paintSystem(g);
         break;
      case 7:
         this.paintBuy(g);
         break;
      case 8:
         this.paintLoad(g);
         break;
      case 9:
         this.paintHelp(g);
         break;
      case 10:
         this.paintEnhance(g);
         break;
      case 11:
         this.paintMapSelect(g);
         break;
      case 12:
         this.paintSave(g);
         break;
      case 13:
         // Skill tutorial: paints the page given by subIndex, plus a blinking highlight during
         // step 1.
         switch(this.subIndex) {
         case 0:
            this.paintMain(g);
            break;
         case 1:
            this.paintEquipment(g);
            break;
         case 2:
            this.paintSkills(g);
            break;
         default:
            break;
         }

         switch(this.tutorialPhase) {
         case 1:
            this.drawCursor(g, 2);
            break;
         default:
            break;
         }
         break;
      // The return-to-title question drawn over the system page.
      case 14:
         this.paintSystem(g);
         this.uiAtlas.getSprite(14).draw(g, this.originX, this.originY);
         g.setColor(16777215);
         g.drawString("\u662f\u5426\u8fd4\u56de\u6807\u9898?", GameState.screenWidth / 2, GameState.screenHeight / 2 - 30, 33);
         break;
      // Attribute tutorial: the status page with highlights on the list (step 1) and on the stat
      // points (step 3).
      case 15:
         this.paintMain(g);
         switch(this.tutorialPhase) {
         case 1:
            this.drawCursor(g, 0);
            break;
         case 3:
            this.drawCursor(g, 1);
            break;
         default:
            break;
         }
         break;
      case 16:
         this.paintMall(g);
         break;
      default:
         break;
      }

      ++this.frameCount;
      if(this.frameCount > 120) {
         this.frameCount = 0;
      }
   }

   /**
    * Outlines a tutorial target in a colour that alternates every three calls. Target 0 marks a
    * fixed area and the attribute cursor, 1 the stat-point counter, and 2 another fixed area.
    */
   private void drawCursor(Graphics g, int target) {
      ++this.blinkCounter;
      if(this.blinkCounter % 3 == 0) {
         this.blinkOnFlag = !this.blinkOnFlag;
      }

      if(this.blinkOnFlag) {
         g.setColor(16776960);
      } else {
         g.setColor(16711680);
      }

      switch(target) {
      case 0:
         g.drawRect(82, 28, 42, 19);
         g.drawRect(this.originX + this.attrCursorRects[0].x, this.originY + this.attrCursorRects[0].y, this.uiAtlas.getSprite(15).bounds().w, this.uiAtlas.getSprite(15).bounds().h);
         return;
      case 1:
         g.drawRect(this.originX + this.pointsRect.x + 10, this.originY + this.pointsRect.y - 2, 50, 17);
         return;
      case 2:
         g.drawRect(144, 30, 21, 16);
         break;
      default:
         break;
      }
   }

   /**
    * Only nodes up to unlockedMap are drawn.
    */
   private void paintMapSelect(Graphics g) {
      // The map image is drawn at the pan offset, and the nodes and cursor use the same offset.
      g.drawImage(this.mapImage, this.mapOffsetX, this.mapOffsetY, 0);

      for(int i = 0; i < mapNodes.length && i <= GameState.unlockedMap; ++i) {
         // Each node plays marker animation 2 plus its variant. The current map also gets the
         // selectAtlas marker and the selected node gets the cursor, both 5 px to the right.
         this.mapMarkerAtlas.play(2 + mapNodes[i][3], -1);
         this.mapMarkerAtlas.draw(g, this.mapOffsetX + mapNodes[i][1], this.mapOffsetY + mapNodes[i][2]);
         if(GameState.currentMap == i) {
            this.selectAtlas.play(1, -1);
            this.selectAtlas.draw(g, this.mapOffsetX + mapNodes[i][1] + 5, this.mapOffsetY + mapNodes[i][2]);
         }

         if(this.mapSelected && this.selectedMap == i) {
            this.cursorAtlas.play(0, -1);
            this.cursorAtlas.draw(g, this.mapOffsetX + mapNodes[i][1] + 5, this.mapOffsetY + mapNodes[i][2]);
         }
      }

      // With no node selected, the free cursor is drawn at its own position.
      if(!this.mapSelected) {
         this.cursorAtlas.play(0, -1);
         this.cursorAtlas.draw(g, this.mapOffsetX + this.cursorX, this.mapOffsetY + this.cursorY);
      }

      this.uiAtlas.getSprite(24).draw(g, this.originX, this.originY);
      if(this.mapSelected) {
         this.drawText(g, mapNames[this.selectedMap][0], 0, this.mapTitleRect);
         return;
      }

      // Without a selection, the hint text shows for 5 frames out of every 10.
      if(this.frameCount % 10 < 5) {
         this.drawText(g, "0\u952e\u5b58\u50a8\u6e38\u620f", 0, this.mapTitleRect);
      }
   }

   /**
    * Enhancement page drawn over the main game screen. List mode shows only the three options and
    * the cursor. Detail mode shows the old and next item, the material and the silver cost, plus
    * the animation while enhancing.
    */
   private void paintEnhance(Graphics g) {
      try {
         this.manager.mainScreen.paint(g);
         if(this.equipListMode) {
            this.uiAtlas.getSprite(12).draw(g, this.originX, this.originY);

            for(int i = 0; i < this.enhanceOptions.length; ++i) {
               if(this.enhanceSlot == i) {
                  this.uiAtlas.getSprite(16).draw(g, this.originX + this.enhanceCursorRects[i].x, this.originY + this.enhanceCursorRects[i].y);
               }

               this.drawText(g, this.enhanceOptions[i], 0, this.enhanceOptionRects[i]);
            }
            return;
         }

         this.uiAtlas.getSprite(13).draw(g, this.originX, this.originY);
         this.drawText(g, "\u5f3a\u5316\u88c5\u5907", 0, this.enhanceTitleRect);

         for(int i = 0; i < this.popupLines.size(); ++i) {
            this.popupLines.elementAt(i);
            g.setFont(GameState.font);
            g.setColor(16116412);
         }

         // Both pictures come from itemImages by icon, so enhanceTarget must be set before detail
         // mode is painted; update sets it when leaving list mode.
         g.drawImage(this.itemImages[GameState.equipped[this.enhanceSlot].icon], this.originX + this.enhanceIconRect1.x, this.originY + this.enhanceIconRect1.y, 0);
         g.drawImage(this.itemImages[this.enhanceTarget.icon], this.originX + this.enhanceIconRect2.x, this.originY + this.enhanceIconRect2.y, 0);
         this.drawText(g, GameState.equipped[this.enhanceSlot].name, 0, this.enhanceNameRect);
         this.drawText(g, this.enhanceTarget.name, 0, this.enhanceTargetRect);
         this.drawText(g, "\u9700\u8981\u6750\u6599", 0, this.enhanceNeedRect);
         this.drawText(g, Item.materialOf(GameState.equipped[this.enhanceSlot]), 0, this.enhanceDescRect);
         this.drawText(g, new StringBuffer().append(Item.upgradeCost(GameState.equipped[this.enhanceSlot])).append("\u94f6\u4e24").toString(), 0, this.enhanceCostRect);
         if(this.enhancing) {
            this.uiAtlas.draw(g, this.originX, this.originY);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Load page: two slot labels with the selected one in style 1, the info lines for that slot,
    * and the confirmation popup from textLines while one is pending.
    */
   private void paintLoad(Graphics g) {
      this.uiAtlas.getSprite(11).draw(g, this.originX, this.originY);
      this.drawText(g, "\u8bfb\u53d6\u6e38\u620f", 0, this.saveTitleRect);

      for(int i = 0; i < 2; ++i) {
         String label = "\u65e0\u5b58\u6863";
         if(GameState.saveExists[i]) {
            if(i == 0) {
               label = "\u5b58\u6863\u4e00";
            } else {
               label = "\u5b58\u6863\u4e8c";
            }
         }

         if(this.saveSlot == i) {
            this.drawText(g, label, 1, this.saveSlotRects[i]);
         } else {
            this.drawText(g, label, 0, this.saveSlotRects[i]);
         }
      }

      // The three info lines are GameState.saveLine1 to saveLine3 for the selected slot, drawn one
      // lineHeight apart.
      g.setFont(GameState.font);
      drawTextAt(g, GameState.saveLine1[this.saveSlot], 0, this.originX + this.saveInfoRect.x, this.originY + this.saveInfoRect.y + 0 * GameState.lineHeight);
      drawTextAt(g, GameState.saveLine2[this.saveSlot], 0, this.originX + this.saveInfoRect.x, this.originY + this.saveInfoRect.y + 1 * GameState.lineHeight);
      drawTextAt(g, GameState.saveLine3[this.saveSlot], 0, this.originX + this.saveInfoRect.x, this.originY + this.saveInfoRect.y + 2 * GameState.lineHeight);
      if(this.loadConfirmPending) {
         this.uiAtlas.getSprite(14).draw(g, this.originX, this.originY);

         for(int i = 0; i < this.textLines.size(); ++i) {
            String line = (String)this.textLines.elementAt(i);
            g.setFont(GameState.font);
            g.setColor(16116412);
            g.drawString(line, this.originX + this.popupRect.x, this.originY + this.popupRect.y + i * GameState.lineHeight, 0);
         }
      }
   }

   /**
    * This mirrors paintLoad, using the save title and the save confirmation flag.
    */
   private void paintSave(Graphics g) {
      this.uiAtlas.getSprite(11).draw(g, this.originX, this.originY);
      this.drawText(g, "\u5b58\u50a8\u6e38\u620f", 0, this.saveTitleRect);

      for(int i = 0; i < 2; ++i) {
         String label = "\u65e0\u5b58\u6863";
         if(GameState.saveExists[i]) {
            if(i == 0) {
               label = "\u5b58\u6863\u4e00";
            } else {
               label = "\u5b58\u6863\u4e8c";
            }
         }

         if(this.saveSlot == i) {
            this.drawText(g, label, 1, this.saveSlotRects[i]);
         } else {
            this.drawText(g, label, 0, this.saveSlotRects[i]);
         }
      }

      g.setFont(GameState.font);
      drawTextAt(g, GameState.saveLine1[this.saveSlot], 0, this.originX + this.saveInfoRect.x, this.originY + this.saveInfoRect.y + 0 * GameState.lineHeight);
      drawTextAt(g, GameState.saveLine2[this.saveSlot], 0, this.originX + this.saveInfoRect.x, this.originY + this.saveInfoRect.y + 1 * GameState.lineHeight);
      drawTextAt(g, GameState.saveLine3[this.saveSlot], 0, this.originX + this.saveInfoRect.x, this.originY + this.saveInfoRect.y + 2 * GameState.lineHeight);
      if(this.saveConfirmPending) {
         this.uiAtlas.getSprite(14).draw(g, this.originX, this.originY);

         for(int i = 0; i < this.textLines.size(); ++i) {
            String line = (String)this.textLines.elementAt(i);
            g.setFont(GameState.font);
            g.setColor(16116412);
            g.drawString(line, this.originX + this.popupRect.x, this.originY + this.popupRect.y + i * GameState.lineHeight, 0);
         }
      }
   }

   /**
    * System page: portrait, level digits and five options. Options 1 and 2 append a state suffix
    * taken from GameState.soundOn and GameState.autoPotion.
    */
   private void paintSystem(Graphics g) {
      this.uiAtlas.getSprite(6).draw(g, this.originX, this.originY);
      this.frameAtlas.play(0, -1);
      this.frameAtlas.draw(g, this.originX + this.systemPortraitRect.x + this.systemPortraitRect.w / 2, this.originY + this.systemPortraitRect.y + this.systemPortraitRect.h - 10);
      drawNumber(g, this.originX + this.systemLevelRect.x, this.originY + this.systemLevelRect.y, GameState.playerStats.level, -1);

      for(int i = 0; i < this.systemOptionRects.length; ++i) {
         if(this.systemIndex == i) {
            this.uiAtlas.getSprite(17).draw(g, this.originX + this.systemCursorRects[i].x, this.originY + this.systemCursorRects[i].y);
         }

         String label = this.systemOptions[i];
         if(i == 1) {
            if(GameState.soundOn) {
               label = new StringBuffer().append(label).append("\u5f00\u542f").toString();
            } else {
               label = new StringBuffer().append(label).append("\u5173\u95ed").toString();
            }
         } else if(i == 2) {
            if(GameState.autoPotion) {
               label = new StringBuffer().append(label).append("\u5f00").toString();
            } else {
               label = new StringBuffer().append(label).append("\u5173").toString();
            }
         }

         this.drawText(g, label, 0, this.systemOptionRects[i]);
      }
   }

   /**
    * Catalog page: five rows from catalogScroll, each with icon, name and star rating. It also
    * draws a scroll bar, the large picture of selectedItem, the description and the info text.
    */
   private void paintCatalog(Graphics g) {
      this.uiAtlas.getSprite(4).draw(g, this.originX, this.originY);

      // catalogRows entries are read without a size check, so the window relies on catalogScroll
      // staying at or below size − 5.
      for(int i = 0; i < this.catalogRows; ++i) {
         Item item = (Item)this.catalogItems.elementAt(i + this.catalogScroll);
         if(this.catalogIndex == this.catalogScroll + i) {
            this.uiAtlas.getSprite(15).draw(g, this.originX + this.catalogCursorRects[i].x, this.originY + this.catalogCursorRects[i].y);
         }

         this.drawSkillIcon(g, item.icon, this.catalogIconRects[i]);
         this.drawText(g, item.name, 0, this.catalogNameRects[i]);
         Rect starRect = this.catalogStarRects[i];
         int grade = item.grade;
         // Grade 35 gives 3 full stars plus one star from the frame at x 12. A grade that is a
         // multiple of 10 gives only full stars.
         int fullStars = grade / 10;
         int halfStar = grade % 10 == 0 ? 0 : 1;

         // one star per 10 grade points; the last star of the three top items uses the special frame
         for(int star = 0; star < fullStars + halfStar; ++star) {
            if(star == fullStars - 1 && (item.name.equals("\u795e\u5251\u8f69\u8f95") || item.name.equals("\u708e\u5e1d\u6218\u7532") || item.name.equals("\u8840\u51e4\u9879\u94fe"))) {
               ImageUtil.drawRegion(g, this.starImage, 24, 0, 12, 12, this.originX + starRect.x + star * 12, this.originY + starRect.y, 0);
            } else if(star < fullStars) {
               ImageUtil.drawRegion(g, this.starImage, 0, 0, 12, 12, this.originX + starRect.x + star * 12, this.originY + starRect.y, 0);
            } else {
               ImageUtil.drawRegion(g, this.starImage, 12, 0, 12, 12, this.originX + starRect.x + star * 12, this.originY + starRect.y, 0);
            }
         }
      }

      int barX = this.catalogScrollRect.x;
      // The bar position scales catalogIndex over the 25 steps between the first and last entry.
      int barY = this.catalogScrollRect.y + this.catalogScrollRect.h * this.catalogIndex / (this.catalogItems.size() - 1);
      this.uiAtlas.getSprite(22).draw(g, this.originX + barX, this.originY + barY);
      g.drawImage(this.itemImages[this.selectedItem.icon], this.originX + this.catalogPreviewRect.x, this.originY + this.catalogPreviewRect.y, 0);
      // Descriptions shorter than three lines are drawn still; longer ones scroll up inside the
      // clip.
      if(this.popupLines.size() < 3) {
         for(int i = 0; i < this.popupLines.size(); ++i) {
            String line = (String)this.popupLines.elementAt(i);
            g.setFont(GameState.font);
            drawTextAt(g, line, 1, this.originX + this.catalogDescRect.x, this.originY + this.catalogDescRect.y + i * GameState.lineHeight);
         }
      } else {
         for(int i = 0; i < this.popupLines.size(); ++i) {
            String line = (String)this.popupLines.elementAt(i);
            g.setFont(GameState.font);
            g.setClip(this.originX + this.catalogDescRect.x, this.originY + this.catalogDescRect.y, this.catalogDescRect.w, this.catalogDescRect.h);
            // Each line starts one box height below its resting place and moves up as
            // catalogTextScroll grows. The offset advances once per line drawn, so a four-line
            // text moves 4 px per frame, and it wraps at twice the box height.
            drawTextAt(g, line, 1, this.originX + this.catalogDescRect.x, this.originY + this.catalogDescRect.y + i * GameState.lineHeight - this.catalogTextScroll + this.catalogDescRect.h);
            ++this.catalogTextScroll;
            if(this.catalogTextScroll >= this.catalogDescRect.h << 1) {
               this.catalogTextScroll = 0;
            }
         }

         g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
      }

      g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);

      for(int i = 0; i < this.textLines.size(); ++i) {
         String line = (String)this.textLines.elementAt(i);
         g.setFont(GameState.font);
         g.setColor(16116412);
         g.drawString(line, this.originX + this.catalogInfoRect.x, this.originY + this.catalogInfoRect.y + i * GameState.lineHeight, 0);
      }
   }

   /**
    * Skills page: four rows from skillScroll, each with icon 30 + skill index, name and level. It
    * also draws the spirit balance, the next upgrade cost or a dash at the cap, the description, a
    * scroll bar over eight skills and the popup.
    */
   private void paintSkills(Graphics g) {
      this.uiAtlas.getSprite(2).draw(g, this.originX, this.originY);

      for(int i = 0; i < this.skillRows; ++i) {
         if(this.skillIndex == this.skillScroll + i) {
            this.uiAtlas.getSprite(15).draw(g, this.originX + this.skillCursorRects[i].x, this.originY + this.skillCursorRects[i].y);
         }

         this.drawSkillIcon(g, 30 + this.skillScroll + i, this.skillIconRects[i]);
         this.drawText(g, Calc.skillName(this.skillScroll + i), 0, this.skillNameRects[i]);
         this.drawText(g, String.valueOf(GameState.skillLevels[this.skillScroll + i]), 0, this.skillLevelRects[i]);
         this.drawText(g, "\u7ea7", 0, this.skillUnitRects[i]);
      }

      this.drawText(g, String.valueOf(GameState.playerStats.spirit), 1, this.skillPointsRect);
      if(GameState.skillLevels[this.skillIndex] < 15 && this.skillIndex != 3 || GameState.skillLevels[this.skillIndex] < 1 && this.skillIndex == 3) {
         this.drawText(g, String.valueOf(Calc.skillCost(this.skillIndex, GameState.skillLevels[this.skillIndex])), 1, this.skillCostRect);
      } else {
         this.drawText(g, "\u2014\u2014", 1, this.skillCostRect);
      }

      for(int i = 0; i < this.popupLines.size(); ++i) {
         String line = (String)this.popupLines.elementAt(i);
         g.setFont(GameState.font);
         g.setColor(16116412);
         g.drawString(line, this.originX + this.skillDescRect.x, this.originY + this.skillDescRect.y + i * GameState.lineHeight, 0);
      }

      int barX = this.skillScrollRect.x;
      // Bar position is skillIndex × h / 7, so index 7 puts the bar at the bottom.
      int barY = this.skillScrollRect.y + this.skillScrollRect.h * this.skillIndex / (this.skillCount - 1);
      this.uiAtlas.getSprite(22).draw(g, this.originX + barX, this.originY + barY);
      if(this.skillPopupOpen) {
         this.uiAtlas.getSprite(14).draw(g, this.originX, this.originY);

         for(int i = 0; i < this.textLines.size(); ++i) {
            String line = (String)this.textLines.elementAt(i);
            g.setFont(GameState.font);
            g.setColor(16116412);
            g.drawString(line, this.originX + this.popupRect.x, this.originY + this.popupRect.y + i * GameState.lineHeight, 0);
         }
      }
   }

   /**
    * Shop page: four rows from shopScroll, each with icon, name and price. It also draws a scroll
    * bar, the balance, the description and the quantity dialog.
    */
   private void paintBuy(Graphics g) {
      this.uiAtlas.getSprite(8).draw(g, this.originX, this.originY);
      this.drawText(g, "\u8d2d\u4e70\u9053\u5177", 0, this.shopTitleRect);

      for(int i = 0; i < this.shopRows; ++i) {
         if(this.shopScroll + i < this.shopItems.size()) {
            Item item = (Item)this.shopItems.elementAt(this.shopScroll + i);
            if(this.shopIndex == this.shopScroll + i) {
               this.uiAtlas.getSprite(15).draw(g, this.originX + this.shopCursorRects[i].x, this.originY + this.shopCursorRects[i].y);
            }

            this.drawSkillIcon(g, item.icon, this.shopIconRects[i]);
            this.drawText(g, item.name, 0, this.shopNameRects[i]);
            this.drawText(g, String.valueOf(item.price), 0, this.shopPriceRects[i]);
         }
      }

      int barX = this.shopScrollRect.x;
      int barY = this.shopScrollRect.y + this.shopScrollRect.h * this.shopIndex / (this.shopItems.size() - 1);
      this.uiAtlas.getSprite(22).draw(g, this.originX + barX, this.originY + barY);
      // The balance follows currencyMode: silver with icon 28, otherwise spirit with icon 29.
      if(this.currencyMode == 0) {
         this.drawSkillIcon(g, 28, this.shopCurrencyRect);
         this.drawText(g, String.valueOf(PlayerStats.silver), 0, this.shopMoneyRect);
      } else {
         this.drawSkillIcon(g, 29, this.shopCurrencyRect);
         this.drawText(g, String.valueOf(GameState.playerStats.spirit), 0, this.shopMoneyRect);
      }

      for(int i = 0; i < this.popupLines.size(); ++i) {
         String line = (String)this.popupLines.elementAt(i);
         g.setFont(GameState.font);
         g.setColor(16116412);
         g.drawString(line, this.originX + this.bagDescRect.x, this.originY + this.bagDescRect.y + i * GameState.lineHeight, 0);
      }

      if(this.buyConfirmOpen) {
         this.uiAtlas.getSprite(10).draw(g, this.originX, this.originY);
         this.drawSkillIcon(g, this.selectedItem.icon, this.tradeRects[0]);
         this.drawText(g, this.selectedItem.name, 0, this.tradeRects[1]);
         this.drawText(g, String.valueOf(this.quantity), 0, this.tradeRects[2]);
         this.drawText(g, String.valueOf(this.quantity * this.selectedItem.price), 0, this.tradeRects[3]);
         // The dialog's currency icon follows the item's currencyType, not currencyMode.
         this.drawSkillIcon(g, this.selectedItem.currencyType == 0 ? 28 : 29, this.tradeRects[4]);
      }
   }

   /**
    * Equipment page: portrait, three combat values, slot icons, the two-row slot list, scroll bar,
    * the large picture and the description. An exception is printed and ends drawing for that
    * frame.
    */
   private void paintEquipment(Graphics g) {
      try {
         this.uiAtlas.getSprite(1).draw(g, this.originX, this.originY);
         this.frameAtlas.play(0, -1);
         this.frameAtlas.draw(g, this.originX + this.equipPortraitRect.x + this.equipPortraitRect.w / 2, this.originY + this.equipPortraitRect.y + this.equipPortraitRect.h - 10);

         for(int i = 0; i < this.vitalLabels.length; ++i) {
            g.setColor(16769155);
            // The loop bound is vitalLabels.length (3), matching the three combatLabels; the
            // getStat(5) value gets a percent sign.
            String label = new StringBuffer().append(this.combatLabels[i]).append(":  ").toString();
            if(i == 0) {
               label = new StringBuffer().append(label).append(GameState.playerStats.getStat(3)).toString();
            } else if(i == 1) {
               label = new StringBuffer().append(label).append(GameState.playerStats.getStat(4)).toString();
            } else if(i == 2) {
               label = new StringBuffer().append(label).append(GameState.playerStats.getStat(5)).append("% ").toString();
            }

            this.drawText(g, label, 0, this.combatRects[i]);
         }

         for(int i = 0; i < GameState.equipped.length; ++i) {
            if(GameState.equipped[i] != null) {
               this.drawSkillIcon(g, GameState.equipped[i].icon, this.equipSlotIconRects[i]);
            }
         }

         // Two visible rows: dirFlag 0 shows equipIndex and the next slot, dirFlag 1 the previous
         // slot and equipIndex. Slot i lands in rect i minus the first visible index.
         for(int i = this.dirFlag == 0 ? this.equipIndex : this.equipIndex - 1; i < (this.dirFlag == 0 ? this.equipIndex + 2 : this.equipIndex + 1); ++i) {
            if(this.equipIndex == i) {
               this.uiAtlas.getSprite(15).draw(g, this.originX + this.equipCursorRects[this.dirFlag].x, this.originY + this.equipCursorRects[this.dirFlag].y);
            }

            if(GameState.equipped[i] != null) {
               this.drawSkillIcon(g, GameState.equipped[i].icon, this.equipListIconRects[i - (this.dirFlag == 0 ? this.equipIndex : this.equipIndex - 1)]);
               this.drawText(g, GameState.equipped[i].name, 0, this.equipListNameRects[i - (this.dirFlag == 0 ? this.equipIndex : this.equipIndex - 1)]);
            }
         }

         int barX = this.equipScrollRect.x;
         int barY = this.equipScrollRect.y + this.equipScrollRect.h * this.equipIndex / (this.equipCount - 1);
         this.uiAtlas.getSprite(22).draw(g, this.originX + barX, this.originY + barY);
         if(GameState.equipped[this.equipIndex] != null) {
            g.drawImage(this.itemImages[GameState.equipped[this.equipIndex].icon], this.originX + this.equipPreviewRect.x, this.originY + this.equipPreviewRect.y, 0);
         }

         // Three or more description lines scroll inside the clip like the catalog text; fewer are
         // drawn still.
         if(this.popupLines.size() >= 3) {
            for(int i = 0; i < this.popupLines.size(); ++i) {
               String line = (String)this.popupLines.elementAt(i);
               g.setFont(GameState.font);
               g.setColor(16116412);
               g.setClip(this.originX + this.equipDescRect.x, this.originY + this.equipDescRect.y, this.equipDescRect.w, this.equipDescRect.h);
               g.drawString(line, this.originX + this.equipDescRect.x, this.originY + this.equipDescRect.y + i * GameState.lineHeight - this.scrollOffset + this.equipDescRect.h, 0);
               ++this.scrollOffset;
               if(this.scrollOffset >= this.equipDescRect.h << 1) {
                  this.scrollOffset = 0;
               }
            }
            return;
         }

         for(int i = 0; i < this.popupLines.size(); ++i) {
            String line = (String)this.popupLines.elementAt(i);
            g.setFont(GameState.font);
            g.setColor(16116412);
            g.drawString(line, this.originX + this.equipDescRect.x, this.originY + this.equipDescRect.y + i * GameState.lineHeight, 0);
         }
      } catch (RuntimeException e) {
         e.printStackTrace();
      }
   }

   /**
    * Draws a 16 × 16 cell of ImageUtil.skillIcons, with cells numbered row by row. On a sheet 128
    * px wide (8 columns), icon 30 is column 6, row 3, read from (96, 48).
    */
   private void drawSkillIcon(Graphics g, int icon, Rect rect) {
      int column = icon % (ImageUtil.skillIcons.getWidth() / 16);
      int row = icon / (ImageUtil.skillIcons.getWidth() / 16);
      ImageUtil.drawRegion(g, ImageUtil.skillIcons, column << 4, row << 4, 16, 16, this.originX + rect.x, this.originY + rect.y, 0);
   }

   /**
    * Status page: portrait, level digits, free stat points, the three vital values, silver, the
    * two-row attribute list with bonuses, a scroll bar and the scrolling description.
    */
   private void paintMain(Graphics g) {
      this.uiAtlas.getSprite(0).draw(g, this.originX, this.originY);
      this.frameAtlas.play(0, -1);
      this.frameAtlas.draw(g, this.originX + this.statusPortraitRect.x + this.statusPortraitRect.w / 2, this.originY + this.statusPortraitRect.y + this.statusPortraitRect.h - 10);
      drawNumber(g, this.originX + this.levelRect.x, this.originY + this.levelRect.y, GameState.playerStats.level, -1);
      this.drawText(g, String.valueOf(PlayerStats.statPoints), 1, this.pointsRect);

      // Each vital value shows current over maximum: getStat(1)/getStat(7), then
      // getStat(2)/getStat(8), then exp/expNext.
      for(int i = 0; i < this.vitalLabels.length; ++i) {
         this.drawText(g, this.vitalLabels[i], 0, this.vitalLabelRects[i]);
         String value = null;
         if(i == 0) {
            value = new StringBuffer().append(GameState.playerStats.getStat(1)).append("/").append(GameState.playerStats.getStat(7)).toString();
         } else if(i == 1) {
            value = new StringBuffer().append(GameState.playerStats.getStat(2)).append("/").append(GameState.playerStats.getStat(8)).toString();
         } else if(i == 2) {
            value = new StringBuffer().append(GameState.playerStats.exp).append("/").append(GameState.playerStats.expNext).toString();
         }

         this.drawText(g, value, 0, this.vitalValueRects[i]);
      }

      this.drawText(g, String.valueOf(PlayerStats.silver), 0, this.vitalValueRects[3]);

      // The same two-row window as the equipment page; the dirFlag rule in update keeps i between
      // 0 and 3.
      for(int i = this.dirFlag == 0 ? this.attrIndex : this.attrIndex - 1; i < (this.dirFlag == 0 ? this.attrIndex + 2 : this.attrIndex + 1); ++i) {
         if(this.attrIndex == i) {
            this.uiAtlas.getSprite(15).draw(g, this.originX + this.attrCursorRects[this.dirFlag].x, this.originY + this.attrCursorRects[this.dirFlag].y);
         }

         this.drawText(g, this.attrNames[i], 0, this.attrNameRects[i - (this.dirFlag == 0 ? this.attrIndex : this.attrIndex - 1)]);
         this.drawText(g, String.valueOf(PlayerStats.statValues[i]), 0, this.attrValueRects[i - (this.dirFlag == 0 ? this.attrIndex : this.attrIndex - 1)]);
         // The bonus is drawn only when PlayerStats.statBonus is not 0.
         if(PlayerStats.statBonus(i) != 0) {
            this.drawText(g, new StringBuffer().append("+").append(PlayerStats.statBonus(i)).toString(), 1, this.attrBonusRects[i - (this.dirFlag == 0 ? this.attrIndex : this.attrIndex - 1)]);
         }
      }

      int barX = this.attrScrollRect.x;
      int barY = this.attrScrollRect.y + this.attrScrollRect.h * this.attrIndex / (this.attrCount - 1);
      this.uiAtlas.getSprite(22).draw(g, this.originX + barX, this.originY + barY);

      for(int i = 0; i < this.popupLines.size(); ++i) {
         String line = (String)this.popupLines.elementAt(i);
         g.setFont(GameState.font);
         g.setColor(16116412);
         g.setClip(this.originX + this.attrDescRect.x, this.originY + this.attrDescRect.y, this.attrDescRect.w, this.attrDescRect.h);
         // This description scrolls whatever its length. The offset grows once per line per frame
         // and wraps at twice the box height.
         g.drawString(line, this.originX + this.attrDescRect.x, this.originY + this.attrDescRect.y + i * GameState.lineHeight - this.scrollOffset + this.attrDescRect.h, 0);
         ++this.scrollOffset;
         if(this.scrollOffset >= this.attrDescRect.h << 1) {
            this.scrollOffset = 0;
         }
      }

      // Resetting the clip here keeps later drawing from being confined to the description box.
      g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
   }

   /**
    * Centres text in rect, offset by the origin, and draws it outlined: four copies 1 px left,
    * right, up and down in the outline colour, then the fill. A rect 60 px wide with text 40 px
    * wide puts x 10 px inside. Width is measured with GameState.font, which this method does not
    * set on g.
    */
   private void drawText(Graphics g, String text, int style, Rect rect) {
      int color = 0;
      int outline = 0;
      // Styles 0 to 2 pick a fill and outline colour pair; any other style draws both in black.
      switch(style) {
      case 0:
         color = 16769155;
         outline = 4854016;
         break;
      case 1:
         color = 8833023;
         outline = 3670404;
         break;
      case 2:
         color = 7434609;
         outline = 2697513;
         break;
      default:
         break;
      }

      int x = this.originX + rect.x + (rect.w - GameState.font.stringWidth(text)) / 2;
      int y = this.originY + rect.y + (rect.h - GameState.font.getHeight()) / 2;
      g.setColor(outline);
      g.drawString(text, x - 1, y, 0);
      g.drawString(text, x + 1, y, 0);
      g.drawString(text, x, y - 1, 0);
      g.drawString(text, x, y + 1, 0);
      g.setColor(color);
      g.drawString(text, x, y, 0);
   }

   /**
    * The same outlined drawing as drawText, but anchored at (x, y) instead of centred in a rect.
    */
   public static void drawTextAt(Graphics g, String text, int style, int x, int y) {
      int color = 0;
      int outline = 0;
      switch(style) {
      case 0:
         color = 16769155;
         outline = 4854016;
         break;
      case 1:
         color = 8833023;
         outline = 3670404;
         break;
      case 2:
         color = 7434609;
         outline = 2697513;
         break;
      default:
         break;
      }

      g.setColor(outline);
      g.drawString(text, x - 1, y, 0);
      g.drawString(text, x + 1, y, 0);
      g.drawString(text, x, y - 1, 0);
      g.drawString(text, x, y + 1, 0);
      g.setColor(color);
      g.drawString(text, x, y, 0);
   }

   /**
    * Mission page: the name, the description from popupLines, the story title and the story from
    * textLines.
    */
   private void paintStory(Graphics g) {
      this.uiAtlas.getSprite(5).draw(g, this.originX, this.originY);
      this.drawText(g, this.missionName, 1, this.missionNameRect);

      for(int i = 0; i < this.popupLines.size(); ++i) {
         String line = (String)this.popupLines.elementAt(i);
         g.setFont(GameState.font);
         g.setColor(16116412);
         g.drawString(line, this.originX + this.missionDescRect.x, this.originY + this.missionDescRect.y + i * GameState.lineHeight, 0);
      }

      this.drawText(g, "\u5267\u60c5\u4ecb\u7ecd", 1, this.storyTitleRect);
      // A story taller than its box scrolls up 2 px per frame inside the clip. Once textScroll
      // falls below −textHeight, it restarts at the box height, so the text re-enters from the
      // bottom.
      if(this.textHeight > this.storyTextRect.h) {
         g.setClip(this.originX + this.storyTextRect.x, this.originY + this.storyTextRect.y, this.storyTextRect.w, this.storyTextRect.h);

         for(int i = 0; i < this.textLines.size(); ++i) {
            String line = (String)this.textLines.elementAt(i);
            g.setFont(GameState.font);
            g.setColor(16116412);
            g.drawString(line, this.originX + this.storyTextRect.x, this.originY + this.storyTextRect.y + i * GameState.lineHeight + this.textScroll, 0);
         }

         this.textScroll -= 2;
         if(this.textScroll < -this.textHeight) {
            this.textScroll = this.storyTextRect.h;
         }
      } else {
         for(int i = 0; i < this.textLines.size(); ++i) {
            String line = (String)this.textLines.elementAt(i);
            g.setFont(GameState.font);
            g.setColor(16116412);
            g.drawString(line, this.originX + this.storyTextRect.x, this.originY + this.storyTextRect.y + i * GameState.lineHeight, 0);
         }
      }
   }

   /**
    * Help page: draws one page of helpLines inside the clip, using the page number kept on
    * manager.titleScreen.
    */
   private void paintHelp(Graphics g) {
      this.uiAtlas.getSprite(23).draw(g, this.originX, this.originY);
      this.drawText(g, "\u6e38\u620f\u5e2e\u52a9", 0, this.helpTitleRect);
      g.setClip(this.originX + this.helpTextRect.x, this.originY + this.helpTextRect.y, this.helpTextRect.w + 10, this.helpTextRect.h);
      g.setColor(16777215);
      // With a box 100 px high and lineHeight 20, each page holds 5 lines, so page 2 shows
      // helpLines[10] to [14].
      int linesPerPage = this.helpTextRect.h / GameState.lineHeight;

      for(int i = this.manager.titleScreen.helpPage * linesPerPage; i < this.helpLines.length && i < (this.manager.titleScreen.helpPage + 1) * linesPerPage; ++i) {
         // Anchor 20 is Graphics.TOP | Graphics.LEFT.
         g.drawString(this.helpLines[i], this.originX + this.helpTextRect.x, this.originY + this.helpTextRect.y + (i - this.manager.titleScreen.helpPage * linesPerPage) * GameState.lineHeight, 20);
      }

      g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
   }

   /**
    * Loads the images and atlases that loadAllData and every paint method read; state 14 releases
    * them again. An exception is printed and leaves the remaining fields unset.
    */
   public final void init() {
      try {
         this.starImage = ResourceUtil.loadImage("/luckystar");
         this.itemImages = new Image[15];

         // Item picture names use two digits, so 0 to 9 get a leading zero.
         for(int i = 0; i < 15; ++i) {
            if(i < 10) {
               this.itemImages[i] = ResourceUtil.loadImage(new StringBuffer().append("/W_0").append(i).toString());
            } else {
               this.itemImages[i] = ResourceUtil.loadImage(new StringBuffer().append("/W_").append(i).toString());
            }
         }

         this.uiAtlas = new SpriteSheet(this.uiAtlas, "/U_00");
         this.frameAtlas = new SpriteSheet(this.frameAtlas, "/N_00");
         this.mapMarkerAtlas = new SpriteSheet(this.mapMarkerAtlas, "/U_10");
         this.cursorAtlas = new SpriteSheet(this.cursorAtlas, "/U_10");
         this.selectAtlas = new SpriteSheet(this.selectAtlas, "/U_10");
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Reads the mission and world-map tables, then takes every page's rects from uiAtlas and puts
    * each list on its first entry, ending on state 1. Each table is read in its own try, so a
    * failed read leaves that table as it was. An exception in the rect part skips the rest,
    * including the state change.
    */
   public final void loadAllData() {
      try {
         try {
            DataInputStream stream = ResourceUtil.openStream("/MissionGuild.bin");
            // Both files start with an int length followed by that many bytes, which are skipped.
            int headerLength = stream.readInt();

            for(int i = 0; i < headerLength; ++i) {
               stream.readByte();
            }

            missionTable = new String[stream.readInt()][6];

            // Each mission row: a byte map id, three UTF strings for name, description and story,
            // then two bytes. All are kept as Strings and parsed back with Integer.valueOf when
            // looked up.
            for(int i = 0; i < missionTable.length; ++i) {
               missionTable[i][0] = String.valueOf(stream.readByte());
               missionTable[i][1] = stream.readUTF();
               missionTable[i][2] = stream.readUTF();
               missionTable[i][3] = stream.readUTF();
               missionTable[i][4] = String.valueOf(stream.readByte());
               missionTable[i][5] = String.valueOf(stream.readByte());
            }

            stream.close();
         } catch (Exception e) {
            e.printStackTrace();
         }

         try {
            DataInputStream stream = ResourceUtil.openStream("/WorldmapInfo.bin");
            int headerLength = stream.readInt();

            for(int i = 0; i < headerLength; ++i) {
               stream.readByte();
            }

            int count;
            // Each node row: a byte id, int x, int y, a byte marker variant, then the display name
            // and the map file as UTF strings. Both tables are replaced together, sized by the
            // file's count.
            mapNodes = new int[count = stream.readInt()][4];
            mapNames = new String[count][2];

            for(int i = 0; i < count; ++i) {
               mapNodes[i][0] = stream.readByte();
               mapNodes[i][1] = stream.readInt();
               mapNodes[i][2] = stream.readInt();
               mapNodes[i][3] = stream.readByte();
               mapNames[i][0] = stream.readUTF();
               mapNames[i][1] = stream.readUTF();
            }

            stream.close();
         } catch (Exception e) {
            e.printStackTrace();
         }

         // From here on, all rects come from uiAtlas, so init must have run first.
         this.mallRects = this.uiAtlas.getSprite(7).allRects();
         this.statusPortraitRect = this.uiAtlas.getSprite(0).rect(0);
         this.levelRect = this.uiAtlas.getSprite(0).rect(9);
         this.pointsRect = this.uiAtlas.getSprite(0).rect(8);
         this.vitalLabelRects = this.uiAtlas.getSprite(0).rects(1, 3);
         this.vitalValueRects = this.uiAtlas.getSprite(0).rects(4, 7);
         this.attrNameRects = this.uiAtlas.getSprite(0).rects(11, 12);
         // Several rect arrays are built from a range and then have their first entry replaced
         // with a single rect.
         this.attrNameRects[0] = this.uiAtlas.getSprite(0).rect(10);
         this.attrValueRects = this.uiAtlas.getSprite(0).rects(13, 14);
         this.attrScrollRect = this.uiAtlas.getSprite(0).rect(19);
         this.attrRowRects = this.uiAtlas.getSprite(0).rects(10, 13);
         this.attrRowRects[2] = this.uiAtlas.getSprite(0).rect(13);
         this.attrRowRects[3] = this.uiAtlas.getSprite(0).rect(14);
         this.attrBonusRects = this.uiAtlas.getSprite(0).rects(15, 16);
         this.attrDescRect = this.uiAtlas.getSprite(0).rect(11);
         this.attrCursorRects = this.uiAtlas.getSprite(0).rects(17, 18);
         this.attrIndex = 0;
         // Each wrapDescription below overwrites popupLines, so only the last text wrapped here
         // remains when loading ends.
         this.wrapDescription(this.attrDescriptions[this.attrIndex], this.attrDescRect.w);
         this.equipPortraitRect = this.uiAtlas.getSprite(1).rect(0);
         this.equipSlotIconRects = this.uiAtlas.getSprite(1).rects(1, 3);
         this.equipExtraRects = new Rect[3];
         this.equipExtraRects[0] = this.uiAtlas.getSprite(1).rect(4);
         this.equipExtraRects[1] = this.uiAtlas.getSprite(1).rect(6);
         this.equipExtraRects[2] = this.uiAtlas.getSprite(1).rect(8);
         this.combatRects = new Rect[3];
         this.combatRects[0] = this.uiAtlas.getSprite(1).rect(4);
         this.combatRects[1] = this.uiAtlas.getSprite(1).rect(5);
         this.combatRects[2] = this.uiAtlas.getSprite(1).rect(6);
         this.equipListIconRects = new Rect[3];
         this.equipListIconRects[0] = this.uiAtlas.getSprite(1).rect(11);
         this.equipListIconRects[1] = this.uiAtlas.getSprite(1).rect(12);
         this.equipListNameRects = new Rect[2];
         this.equipListNameRects[0] = this.uiAtlas.getSprite(1).rect(13);
         this.equipListNameRects[1] = this.uiAtlas.getSprite(1).rect(14);
         this.equipPreviewRect = this.uiAtlas.getSprite(1).rect(7);
         this.equipScrollRect = this.uiAtlas.getSprite(1).rect(15);
         this.equipDescRect = this.uiAtlas.getSprite(1).rect(8);
         this.equipCursorRects = this.uiAtlas.getSprite(1).rects(9, 10);
         this.equipIndex = 0;
         this.wrapDescription(GameState.equipped[this.equipIndex].description, this.equipDescRect.w);
         this.skillIconRects = this.uiAtlas.getSprite(2).rects(1, 4);
         this.skillNameRects = this.uiAtlas.getSprite(2).rects(5, 8);
         this.skillLevelRects = this.uiAtlas.getSprite(2).rects(9, 12);
         this.skillUnitRects = this.uiAtlas.getSprite(2).rects(13, 16);
         this.skillScrollRect = this.uiAtlas.getSprite(2).rect(0);
         this.skillDescRect = this.uiAtlas.getSprite(2).rect(19);
         this.skillPointsRect = this.uiAtlas.getSprite(2).rect(17);
         this.skillCostRect = this.uiAtlas.getSprite(2).rect(18);
         this.popupRect = this.uiAtlas.getSprite(14).rect(0);
         this.skillCursorRects = this.uiAtlas.getSprite(2).rects(20, 23);
         this.skillIndex = 0;
         this.wrapDescription(Calc.skillDesc(this.skillIndex, GameState.skillLevels[this.skillIndex]), this.skillDescRect.w);
         this.bagIconRects = this.uiAtlas.getSprite(3).rects(0, 3);
         this.bagNameRects = this.uiAtlas.getSprite(3).rects(4, 7);
         this.bagCountRects = this.uiAtlas.getSprite(3).rects(9, 12);
         this.bagCountRects[0] = this.uiAtlas.getSprite(3).rect(8);
         this.bagUnitRects = this.uiAtlas.getSprite(3).rects(12, 15);
         this.bagUnitRects[0] = this.uiAtlas.getSprite(3).rect(9);
         this.bagScrollRect = this.uiAtlas.getSprite(3).rect(16);
         this.bagDescRect = this.uiAtlas.getSprite(3).rect(23);
         this.bagStatusRects = this.uiAtlas.getSprite(3).rects(17, 18);
         this.bagHotkeyRects = this.uiAtlas.getSprite(3).rects(19, 22);
         this.bagCursorRects = this.uiAtlas.getSprite(3).rects(24, 27);
         this.actionRects = this.uiAtlas.getSprite(9).rects(0, 5);
         this.tradeRects = this.uiAtlas.getSprite(10).rects(0, 4);
         this.bagIndex = 0;
         if(GameState.bag.slots.size() > 0) {
            this.selectedEntry = (BagSlot)GameState.bag.slots.elementAt(this.bagIndex);
            this.selectedItem = this.selectedEntry.item;
            this.wrapDescription(this.selectedItem.description, this.bagDescRect.w);
         }

         this.catalogIconRects = this.uiAtlas.getSprite(4).rects(1, 5);
         this.catalogIconRects[0] = this.uiAtlas.getSprite(4).rect(0);
         this.catalogNameRects = this.uiAtlas.getSprite(4).rects(5, 9);
         this.catalogNameRects[0] = this.uiAtlas.getSprite(4).rect(1);
         this.catalogStarRects = this.uiAtlas.getSprite(4).rects(11, 15);
         this.catalogScrollRect = this.uiAtlas.getSprite(4).rect(10);
         this.catalogDescRect = this.uiAtlas.getSprite(4).rect(17);
         this.catalogInfoRect = this.uiAtlas.getSprite(4).rect(18);
         this.catalogPreviewRect = this.uiAtlas.getSprite(4).rect(16);
         this.catalogCursorRects = this.uiAtlas.getSprite(4).rects(19, 23);
         this.catalogItems.removeAllElements();

         // The catalog holds Items 27 to 52, 26 entries.
         for(int i = 27; i <= 52; ++i) {
            Item item = new Item(i);
            this.catalogItems.addElement(item);
         }

         this.catalogIndex = 0;
         this.selectedItem = (Item)this.catalogItems.elementAt(this.catalogIndex);
         this.wrapDescription(this.selectedItem.description, this.catalogDescRect.w);
         this.wrapStoryText(this.selectedItem.getInfo(), this.catalogInfoRect.w);
         this.missionNameRect = this.uiAtlas.getSprite(5).rect(0);
         this.missionDescRect = this.uiAtlas.getSprite(5).rect(1);
         this.storyTitleRect = this.uiAtlas.getSprite(5).rect(2);
         this.storyTextRect = this.uiAtlas.getSprite(5).rect(3);
         this.systemPortraitRect = this.uiAtlas.getSprite(6).rect(0);
         this.systemLevelRect = this.uiAtlas.getSprite(6).rect(1);
         this.systemOptionRects = this.uiAtlas.getSprite(6).rects(2, 6);
         this.systemCursorRects = this.uiAtlas.getSprite(6).rects(7, 11);
         this.systemIndex = 0;
         this.saveTitleRect = this.uiAtlas.getSprite(11).rect(2);
         this.saveSlotRects = this.uiAtlas.getSprite(11).rects(0, 1);
         this.saveInfoRect = this.uiAtlas.getSprite(11).rect(3);
         this.uiAtlas.getSprite(11).rects(4, 5);
         this.saveSlot = 0;
         this.helpTitleRect = this.uiAtlas.getSprite(23).rect(0);
         this.helpTextRect = this.uiAtlas.getSprite(23).rect(1);
         this.shopTitleRect = this.uiAtlas.getSprite(8).rect(0);
         this.shopIconRects = this.uiAtlas.getSprite(8).rects(6, 9);
         this.shopIconRects[0] = this.uiAtlas.getSprite(8).rect(4);
         this.shopNameRects = this.uiAtlas.getSprite(8).rects(9, 12);
         this.shopNameRects[0] = this.uiAtlas.getSprite(8).rect(5);
         this.shopPriceRects = this.uiAtlas.getSprite(8).rects(12, 15);
         this.shopPriceRects[0] = this.uiAtlas.getSprite(8).rect(6);
         this.shopMoneyRect = this.uiAtlas.getSprite(8).rect(1);
         this.shopScrollRect = this.uiAtlas.getSprite(8).rect(3);
         this.shopDescRect = this.uiAtlas.getSprite(8).rect(2);
         this.shopCursorRects = this.uiAtlas.getSprite(8).rects(16, 19);
         this.shopCurrencyRect = this.uiAtlas.getSprite(8).rect(20);
         // Appends to shopItems without clearing it, in currencyMode order. setState(7) clears and
         // rebuilds the list, putting the spirit items in the order 20 to 26, then 10 to 18.
         if(this.currencyMode == 0) {
            for(int i = 0; i <= 9; ++i) {
               Item item = new Item(i);
               this.shopItems.addElement(item);
            }
         } else {
            for(int i = 10; i <= 18; ++i) {
               Item item = new Item(i);
               this.shopItems.addElement(item);
            }

            for(int i = 20; i <= 26; ++i) {
               Item item = new Item(i);
               this.shopItems.addElement(item);
            }
         }

         if(this.shopItems.size() > 0) {
            // bagIndex is 0 here, so this picks the first shop entry.
            this.selectedItem = (Item)this.shopItems.elementAt(this.bagIndex);
            this.wrapDescription(this.selectedItem.description, this.shopDescRect.w);
         }

         this.enhanceOptionRects = this.uiAtlas.getSprite(12).rects(0, 2);
         this.enhanceCursorRects = this.uiAtlas.getSprite(12).rects(3, 5);
         this.enhanceTitleRect = this.uiAtlas.getSprite(13).rect(0);
         this.enhanceIconRect1 = this.uiAtlas.getSprite(13).rect(1);
         this.enhanceIconRect2 = this.uiAtlas.getSprite(13).rect(2);
         this.enhanceNameRect = this.uiAtlas.getSprite(13).rect(3);
         this.enhanceTargetRect = this.uiAtlas.getSprite(13).rect(4);
         this.enhanceNeedRect = this.uiAtlas.getSprite(13).rect(5);
         this.enhanceDescRect = this.uiAtlas.getSprite(13).rect(6);
         this.enhanceCostRect = this.uiAtlas.getSprite(13).rect(7);
         this.mapTitleRect = this.uiAtlas.getSprite(24).rect(0);
         // Loading ends on the equipment page, set directly without setState.
         this.state = 1;
      } catch (Exception e) {
         System.out.println("info init");
         e.printStackTrace();
      }
   }

   /**
    * Enters a page with its cursor at the top and its text wrapped. Case 11 also places the
    * world-map cursor on the current mission's node.
    */
   public final void setState(int state) {
      this.state = state;
      // The status rows and dirFlag (shared with page 1) start over on every entry.
      this.resetCursor();
      switch(this.state) {
      case 0:
         this.attrIndex = 0;
         this.wrapDescription(this.attrDescriptions[this.attrIndex], this.attrDescRect.w);
         return;
      case 1:
         this.equipIndex = 0;
         this.wrapDescription(GameState.equipped[this.equipIndex].description, this.equipDescRect.w);
         return;
      case 2:
         this.skillIndex = 0;
         this.skillScroll = 0;
         this.wrapDescription(Calc.skillDesc(this.skillIndex, GameState.skillLevels[this.skillIndex]), this.skillDescRect.w);
         return;
      case 3:
         this.bagIndex = 0;
         this.bagScroll = 0;
         if(GameState.bag.slots.size() > 0) {
            this.selectedEntry = (BagSlot)GameState.bag.slots.elementAt(this.bagIndex);
            this.selectedItem = this.selectedEntry.item;
            this.wrapDescription(this.selectedItem.description, this.bagDescRect.w);
            return;
         }
         break;
      case 4:
         this.catalogIndex = 0;
         this.catalogScroll = 0;
         this.selectedItem = (Item)this.catalogItems.elementAt(this.catalogIndex);
         this.wrapDescription(this.selectedItem.description, this.catalogDescRect.w);
         this.wrapStoryText(this.selectedItem.getInfo(), this.catalogInfoRect.w);
         return;
      case 5:
         this.missionName = getMissionName();
         this.wrapDescription(getMissionDesc(), this.missionDescRect.w);
         this.wrapStoryText(getMissionStory(), this.storyTextRect.w);
         return;
      case 6:
         this.systemIndex = 0;
         return;
      case 7:
         this.shopScroll = 0;
         this.shopIndex = 0;
         // The shop list is rebuilt from currencyMode on every entry.
         this.shopItems.removeAllElements();
         if(this.currencyMode == 0) {
            for(int i = 0; i <= 9; ++i) {
               Item item = new Item(i);
               this.shopItems.addElement(item);
            }
         } else {
            for(int i = 20; i <= 26; ++i) {
               Item item = new Item(i);
               this.shopItems.addElement(item);
            }

            for(int i = 10; i <= 18; ++i) {
               Item item = new Item(i);
               this.shopItems.addElement(item);
            }
         }

         if(this.shopItems.size() > 0) {
            this.selectedItem = (Item)this.shopItems.elementAt(this.shopIndex);
            this.wrapDescription(this.selectedItem.description, this.shopDescRect.w);
            return;
         }
         break;
      case 8:
      case 12:
         this.saveSlot = 0;
         return;
      case 9:
         return;
      case 10:
         this.enhanceSlot = 0;
         return;
      case 11:
         // The large map image is loaded once and then kept; state 14 drops it.
         if(this.mapImage == null) {
            this.mapImage = ImageUtil.load("/damap.png");
         }

         int mapId = GameState.getMapId();
         int i = 0;
         int node;
         // use the map node of the current mission, or of the last one before it
         while(true) {
            // Finds the node for the current map id in missionTable: the exact row if there is
            // one, else the row before the first higher id, else node 0. With map ids 3, 5 and 8
            // and a current id of 6, the row for 5 is used.
            if(i >= missionTable.length) {
               node = 0;
               break;
            }

            int missionMap;
            if((missionMap = Integer.valueOf(missionTable[i][0]).intValue()) == mapId) {
               node = Integer.valueOf(missionTable[i][5]);
               break;
            }

            if(i > 0 && missionMap > mapId) {
               node = Integer.valueOf(missionTable[i - 1][5]);
               break;
            }

            ++i;
         }

         // The current node is also unlocked if it lies at or beyond unlockedMap; this never
         // lowers unlockedMap.
         GameState.currentMap = node;
         if(node >= GameState.unlockedMap) {
            GameState.unlockedMap = GameState.currentMap;
         }

         // The cursor starts on the current node, and selectMapByName centres the view on it.
         this.cursorX = mapNodes[GameState.currentMap][1];
         this.cursorY = mapNodes[GameState.currentMap][2];
         System.out.println(new StringBuffer().append(GameState.currentMap).append(" ").append(GameState.unlockedMap).toString());
         break;
      default:
         break;
      }
   }

   /**
    * Draws value digit by digit from numberImage, each digit 15 px to the right of the last. For
    * 27 it reads the cells at x 30 and x 105 and draws them at x and x + 15.
    */
   private static void drawNumber(Graphics g, int x, int y, int value, int anchor) {
      char[] digits = String.valueOf(value).toCharArray();

      for(int i = 0; i < digits.length; ++i) {
         ImageUtil.drawRegion(g, numberImage, (digits[i] - 48) * 15, 0, 15, 14, x + i * 15, y, 0);
      }
   }

   /**
    * Splits the fixed help text at '|' into paragraphs, wraps each to the help box width and
    * stores the lines in order in helpLines. Each line is also printed to System.err.
    */
   private void loadHelpText() {
      String helpText = "\u64cd\u4f5c\u8bf4\u660e|\u5de6\u8f6f\u952e\uff1a\u786e\u5b9a/\u83dc\u5355|\u53f3\u8f6f\u952e\uff1a\u8fd4\u56de|\u5bfc\u822a\u952e\u6216\u6570\u5b57\u952e2/8/4/6\uff1a\u4e0a/\u4e0b/\u5de6/\u53f3\u79fb\u52a8|\u5bfc\u822a\u4e2d\u952e\u6216\u6570\u5b57\u952e5\uff1a\u653b\u51fb|\u6570\u5b57\u952e1\u30013\u30017\u30019\uff1a\u91ca\u653e\u6280\u80fd|\u4eba\u7269\uff1a\u67e5\u770b\u4eba\u7269\u72b6\u6001\u3002|\u80cc\u5305\uff1a\u67e5\u770b\u4f7f\u7528\u62e5\u6709\u7269\u54c1\u3002|\u6280\u80fd\uff1a\u67e5\u770b\u4eba\u7269\u6280\u80fd\u8bf4\u660e\u3002|\u4efb\u52a1\uff1a\u67e5\u770b\u4efb\u52a1\u8be6\u60c5\u53ca\u8bf4\u660e\u3002|\u7cfb\u7edf\uff1a\u4f7f\u7528\u6e38\u620f\u76f8\u5173\u529f\u80fd\u3002";
      String[] paragraphs = ResourceUtil.split(helpText, "|");
      Vector lines = new Vector();

      for(int i = 0; i < paragraphs.length; ++i) {
         String[] wrapped = ResourceUtil.wrapText(GameState.font, paragraphs[i], this.helpTextRect.w);

         for(int j = 0; j < wrapped.length; ++j) {
            String line = wrapped[j];
            lines.addElement(line);
            System.err.println(line);
         }
      }

      this.helpLines = new String[lines.size()];
      lines.copyInto(this.helpLines);
   }

   /**
    * Wraps text into popupLines. A line ends at a '|', which is dropped, or when the buffer is
    * already wider than width − 25. The test runs before appending, so a line may run one
    * character past that limit; width 100 gives a 75 px limit. Empty text yields one empty line,
    * and two '|' in a row yield an empty line.
    */
   private void wrapDescription(String text, int width) {
      this.popupLines.removeAllElements();
      StringBuffer buffer = new StringBuffer();

      for(int i = 0; i < text.length(); ++i) {
         if(GameState.font.stringWidth(buffer.toString()) <= width - 25 && text.charAt(i) != '|') {
            buffer.append(text.charAt(i));
         } else {
            this.popupLines.addElement(buffer.toString());
            buffer.delete(0, buffer.toString().length());
            if(text.charAt(i) != '|') {
               buffer.append(text.charAt(i));
            }
         }
      }

      this.popupLines.addElement(buffer.toString());
      // popupHeight is at least 64; for example, 5 lines at lineHeight 14 give 5 × 14 + 6 = 76.
      this.popupHeight = 64;
      if(this.popupLines.size() * GameState.lineHeight + 6 > this.popupHeight) {
         this.popupHeight = this.popupLines.size() * GameState.lineHeight + 6;
      }
   }

   /**
    * The same wrapping as wrapDescription, into textLines; textHeight has no minimum.
    */
   public final void wrapStoryText(String text, int width) {
      this.textLines.removeAllElements();
      StringBuffer buffer = new StringBuffer();

      for(int i = 0; i < text.length(); ++i) {
         if(GameState.font.stringWidth(buffer.toString()) <= width - 25 && text.charAt(i) != '|') {
            buffer.append(text.charAt(i));
         } else {
            this.textLines.addElement(buffer.toString());
            buffer.delete(0, buffer.toString().length());
            if(text.charAt(i) != '|') {
               buffer.append(text.charAt(i));
            }
         }
      }

      this.textLines.addElement(buffer.toString());
      this.textHeight = this.textLines.size() * GameState.lineHeight + 6;
   }

   public final void pause() {
   }

   /**
    * Only the map cursor is persisted, x then y, and readState reads them in the same order.
    */
   public final void writeState(InputEvent writer) {
      writer.writeInt(this.cursorX);
      writer.writeInt(this.cursorY);
   }

   public final void readState(DataInputStream stream) throws IOException {
      this.cursorX = stream.readInt();
      this.cursorY = stream.readInt();
   }

   /**
    * Marks world-map entry and selects the node whose file equals mapFile, centring the view on
    * the current cursor. If no node matches, only mapEntryMode changes. In the load flow,
    * setState(11) runs first and has already put the cursor on the current node.
    */
   public final void selectMapByName(String mapFile) {
      GameState.mapEntryMode = 1;
      System.out.println(new StringBuffer().append("mapName = ").append(mapFile).toString());

      for(int i = 0; i < mapNames.length; ++i) {
         if(mapFile.equals(mapNames[i][1])) {
            this.selectedMap = i;
            this.mapSelected = true;
            this.mapOffsetX = GameState.mapWidth / 2 - this.cursorX;
            this.mapOffsetY = GameState.mapHeight / 2 - this.cursorY;
            // Offsets are clamped so x is at most 0 and y at most 30, and neither falls below
            // GameState.mapWidth − 360 or mapHeight − 360. With mapWidth 240 and cursorX 300, 120
            // − 300 = −180 is raised to −120.
            if(this.mapOffsetX > 0) {
               this.mapOffsetX = 0;
            }

            if(this.mapOffsetY > 30) {
               this.mapOffsetY = 30;
            }

            if(this.mapOffsetX < GameState.mapWidth - 360) {
               this.mapOffsetX = GameState.mapWidth - 360;
            }

            if(this.mapOffsetY < GameState.mapHeight - 360) {
               this.mapOffsetY = GameState.mapHeight - 360;
            }
            break;
         }
      }
   }

   /**
    * Looks up the mission name for the current map id: the exact row, else the row before the
    * first higher id, else row 0. The fallback is skipped at index 0, so a map id below the first
    * row's continues to row 1 and returns row 0 there.
    */
   private static String getMissionName() {
      int mapId = GameState.getMapId();

      for(int i = 0; i < missionTable.length; ++i) {
         int missionMap;
         if((missionMap = Integer.valueOf(missionTable[i][0]).intValue()) == mapId) {
            return missionTable[i][1];
         }

         if(i > 0 && missionMap > mapId) {
            return missionTable[i - 1][1];
         }
      }

      return missionTable[0][1];
   }

   /**
    * The same lookup as getMissionName, returning the description column.
    */
   private static String getMissionDesc() {
      int mapId = GameState.getMapId();

      for(int i = 0; i < missionTable.length; ++i) {
         int missionMap;
         if((missionMap = Integer.valueOf(missionTable[i][0]).intValue()) == mapId) {
            return missionTable[i][2];
         }

         if(i > 0 && missionMap > mapId) {
            return missionTable[i - 1][2];
         }
      }

      return missionTable[0][2];
   }

   /**
    * The same lookup for the story, except that a map id below the first row's returns an empty
    * story instead of row 0.
    */
   private static String getMissionStory() {
      int mapId = GameState.getMapId();

      for(int i = 0; i < missionTable.length; ++i) {
         int missionMap;
         if((missionMap = Integer.valueOf(missionTable[i][0]).intValue()) == mapId) {
            return missionTable[i][3];
         }

         if(missionMap > mapId) {
            if(i - 1 < 0) {
               return "";
            }

            return missionTable[i - 1][3];
         }
      }

      return missionTable[0][3];
   }
}
