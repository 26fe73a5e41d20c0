/*
 * Runs the field-map scene: each frame update() dispatches on state, where state 0 moves the main
 * hero from key input, fires triggers, casts skills, drinks potions and handles paid recovery
 * points, state 1 shows the revive-or-quit screen after death, and state 2 resets progress and
 * loads the start map. updateObjects() advances map actors, monsters, effects, bullets and drops,
 * resolving hits, knockback and pickups, and defers every removal through one scratch list until
 * its pass ends. paint() follows the same state value, drawing the map, pickup messages, captions,
 * the weather set up by setWeather(), the overlay and fades. Player stats, cooldown slots, potion
 * ids and keys live in static GameConfig fields that this scene reads and writes every frame. The
 * hero array exists only after resetMap(), so getMainHero(), setMainHero() and the hero helpers
 * rely on it having run.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * update() and paint() both switch on state, so any new state value needs a case in each; paint()
 * already draws the revive menu for state 3, which update() leaves idle.
 */
public final class MapScene implements Scene {
    //======= 基础字段 =======
    public GameCore game;                // 根场景
    /**
     * State 1 is entered from outside this class; state 2 is consumed in a single update() call,
     * which then sets it back to 0.
     */
    public int state;                  // 0-正常, 1-阵亡复活界面, 2-开始新游戏
    public SaveSlots map;              // 地图容器
    public ActionMenu menu;
    /**
     * Index into heroes for the controlled hero; writeState() saves it and readState() restores it
     * before calling setMainHero().
     */
    private int heroIndex;

    /**
     * While true, update() only plays autoIcon and touches nothing else, then turns itself off
     * once the animation reports it is done.
     */
    public boolean autoPlay = false;
    private Actor[] heroes;      // 多角色
    /**
     * resetMap() sizes the heroes array from this count, so with the value 1 there is a single
     * hero and no followers.
     */
    private int heroCount = 1;
    public SpriteSheet autoIcon;
    //======== 2. 事件 & 弹窗 ===========
    public boolean itemBusy;     // 大招释放后，禁止其他技能
    /**
     * True when the chest faced by the hero was already open, so the action key falls through to
     * the hero's own interact().
     */
    public boolean pendingFlag;  // 打开宝箱后仍执行角色交互

    /**
     * Created once by init() and released by release(); a second init() keeps the existing one.
     */
    private Effect hintEffect;

    //======= 菜单状态 =======
    public boolean exitPending;  // 放弃复活，等待退出
    /**
     * Drawn by drawMenu() as the upper lines of the revive screen, one and a half line heights
     * apart.
     */
    private String[] reviveLines = new String[] {"英雄怎能轻易倒下？",
            "消耗2000心法立刻原地复活并", "提高一级"};
    private String remainingLabel = "当前剩余心法：";
    private String[] confirmLines = new String[] {"是否消耗2000心法原地复活？",
            "（复活后人物等级提高1级）"};

    //======= 3. 战斗 / 行为 =========
    public boolean recoveryPaid = false; // 已付费回复
    /**
     * Computed in updateRecoveryPoint() when the question is raised and shown by paint(); for
     * level 25 it is 50 + 125 + 10 + 15 = 200.
     */
    private int recoveryFee = 0; // 回复费用
    /**
     * Value 2 survives the per-frame reset in updateRecoveryPoint() and is cleared only when the
     * hero steps off the point.
     */
    public int dialogState = 0; // 0 无, 1 询问付费回复, 2 已付费
    /**
     * Counts frames while the hero stands on a recovery point; the multiples of 10 and 20 pick
     * which stat is restored.
     */
    private int frameCounter = 0;
    /**
     * Monsters are matched here by index; updateObjects() hands finished ones to
     * map.removeMonster() instead of removing them itself.
     */
    public Vector monsters = new Vector(); // 现存怪
    public Vector effects = new Vector();
    /**
     * A bullet leaving this list is also removed from map.objects, unlike drops, which are only
     * dropped from their own list.
     */
    public Vector bullets = new Vector(); // 飞行道具 / 子弹
    public Vector drops = new Vector(); // 掉落物
    /**
     * Scratch list shared by the monster, effect, bullet and drop passes; each pass empties it
     * afterwards, so entries never carry over.
     */
    private Vector removeList = new Vector();

    //======= PickUp 提示 =========
    private String[] messages = new String[] {"", "", ""};
    /**
     * Counted down by drawOverlay() on every paint; a message is drawn while its timer is above
     * zero, and addMessage() starts it at 20.
     */
    private int[] messageTimers = new int[3];

    //======= 视觉特效 =========
    public int weatherType;
    /**
     * weatherParam scales the particle count per weather type; weatherSpeed sets rain slant, snow
     * sideways speed and fog drift speed.
     */
    private int weatherParam, weatherSpeed;
    public boolean overlayEnabled;
    /**
     * Built once, on the first enable, and kept when the overlay is switched off.
     */
    private Particle[] particles;
    private SpriteSheet overlaySprite;

    /**
     * When true, drawOverlay() writes map.name near the top-left corner.
     */
    public boolean showMapName = true;
    /**
     * 0 uses the fadeTimer-count branch of drawOverlay(); any other value uses the 4 - fadeTimer
     * branch and ends on a black screen.
     */
    public int fadeType = 0;
    public int fadeTimer = 0;
    /**
     * Loaded when the scene is constructed and tiled in 60 by 80 cells by the fade code in
     * drawOverlay().
     */
    private Image background = ResourceUtil.loadImage("/UI_02");

    //======= 雨 =========
    private int particleCount, particleMin, particleRange, particleDrift;
    /**
     * Per raindrop splash: position of the last recorded streak end and a countdown from 3 that
     * sizes the splash ring.
     */
    private int[] rainX, rainY, rainTimer;

    //======= 雪 =========
    private boolean[] snowDirection;
    /**
     * One entry per flake; snowDirection picks left or right drift, snowSpeed the sideways step,
     * snowDrift the fall step, snowSize a 0 or 1 square size.
     */
    private int[] snowX, snowY, snowSpeed, snowDrift, snowSize;

    //======= 雾 =========
    private int driftTimer;
    /**
     * fogTile is tiled over the whole screen; the light and dark images are the drifting patches
     * chosen per entry by fogLight.
     */
    private Image fogTile, fogImageLight, fogImageDark;
    /**
     * Fog patch positions are in map coordinates, so drawOverlay() subtracts the camera before
     * drawing.
     */
    private int[] fogX, fogY, fogSpeed;
    private boolean[] fogLight;

    /**
     * gustTimer counts the frames left in a snow gust; gustDirection picks which way the flakes
     * are pushed.
     */
    private int gustTimer, gustDirection;
    /**
     * Static, so game.menu.init() runs once for the process, not once per MapScene.
     */
    public static boolean initialized = false;

    //======= 构造 & 初始化 =========
    public MapScene(GameCore hostGame) {
        // heroes stays null until resetMap() runs, and getMainHero() returns null until then.
        this.game = hostGame;
        // 公共菜单
        this.menu = new ActionMenu(this);
        // 公共地图
        this.map = new SaveSlots(this);
        // 初始是普通移动态
        this.state = 0;
    }

    /**
     * Returns null only before the heroes array exists; afterwards heroIndex must be inside the
     * array.
     */
    public final Actor getMainHero() {
        if (heroes == null) {
            return null;
        }
        return heroes[heroIndex];
    }

    /**
     * 切换主角
     */
    public final void setMainHero(int heroIndex) {
        // Requires heroes to be built. With three heroes and index 1, hero 1 leads, hero 0 follows
        // hero 1 and hero 2 follows hero 0.
        if (Debug.log) {
            System.out.println("==================setMainHero " + heroIndex);
        }
        this.heroIndex = heroIndex;
        Actor newMain = heroes[heroIndex];
        newMain.visible = true;
        newMain.setBehavior(0);
        newMain.setLeader(null);

        // prev walks along the chain, so each follower trails the hero just before it rather than
        // all trailing the leader.
        Actor prev = newMain;
        // 其他角色依次跟随前一位
        for (int i = 0; i < heroes.length; i++) {
            if (heroIndex != i) {
                if (Debug.log) {
                    System.out.println(heroes[i].typeId + " follow " + prev.typeId);
                }
                heroes[i].setBehavior(4);
                heroes[i].setLeader(prev);
                prev = heroes[i];
            }
        }
        // 通知全局变量
        GameConfig.mainHeroIndex = heroIndex;
        // Other code reads the main hero through GameConfig, so both globals must change together
        // with heroIndex.
        GameConfig.mainHero = heroes[heroIndex];
    }

    //======= 主循环 =========
    public final void update() {
        // Loop index for the trigger scan in state 0.
        int j;
        switch (this.state) {
            // ---------------- 正常移动 ----------------
            case 0:
                MapScene sub = this;
                // Auto play suspends camera, objects, triggers and input for the whole frame until
                // the icon animation ends.
                if (sub.autoPlay) {
                    sub.autoIcon.play(0, -1);
                    if (sub.autoIcon.isActionDone()) {
                        sub.setAutoPlay(false);
                    }
                } else {
                    // 1) 镜头没有位移时更新地图镜头
                    if (GameConfig.scrollDx == 0 && GameConfig.scrollDy == 0) {
                        // The camera is recomputed only while no scroll offset is pending.
                        sub.map.updateCamera();
                    }
                    // 2) Actor / Monster / Effect / Bullet / Drop 全局更新
                    sub.updateObjects();
                    // 3) 业务逻辑（触发器、镜头、按键）
                    if (GameConfig.controlEnabled) {
                        // 3.1 触发器
                        for (j = 0; j < sub.map.triggers.size(); j++) {
                            // Stops at the first trigger whose check() returns true; when the hero
                            // cannot act, check() is skipped for every trigger, so none fires that
                            // frame.
                            Trigger tg = (Trigger) sub.map.triggers.elementAt(j);
                            if (sub.getMainHero().canAct()
                                    && tg.check(sub)) {
                                break;
                            }
                        }

                        // 3.2 镜头跟随
                        if (sub.heroes[sub.heroIndex].cameraFollow) {
                            // Follow mode recentres the map on the hero each frame, after triggers
                            // may have moved them.
                            sub.map.centerOn(sub.heroes[sub.heroIndex].posX, sub.heroes[sub.heroIndex].posY);
                        }
                        // The popup is advanced alongside the map, not instead of it.
                        if (sub.game.popupOpen) {
                            sub.game.updatePopup();
                        }

                        // ========== 3.3 角色移动判断 ==========
                        // This break and the one for a locked hero leave the whole switch. Auto
                        // potions and recovery points are then skipped for this frame as well.
                        if (sub.heroes[sub.heroIndex].busy){
                            break;
                        }
                        // Key input is read only between steps, once the hero has no pending stepX
                        // or stepY.
                        if (sub.heroes[sub.heroIndex].stepX == 0
                                && sub.heroes[sub.heroIndex].stepY == 0) {
                            if (sub.heroes[sub.heroIndex].isLocked()) {
                                break;
                            }
                            // 方向键移动
                            if (GameConfig.upPressed()) {
                                // backPressed() moves the hero left and okPressed() moves right;
                                // the chain takes the first pressed key in this order.
                                sub.heroes[sub.heroIndex].moveUp(sub.map, true);
                            } else if (GameConfig.downPressed()) {
                                sub.heroes[sub.heroIndex].moveDown(sub.map, true);
                            } else if (GameConfig.backPressed()) {
                                sub.heroes[sub.heroIndex].moveLeft(sub.map, true);
                            } else if (GameConfig.okPressed()) {
                                sub.heroes[sub.heroIndex].moveRight(sub.map, true);

                            } else if (GameConfig.actionPressed()) {
                                // 查看主角身边是否有宝箱、门之类
                                Actor hero = sub.getMainHero();
                                // Walks the map's actor list for the first chest or recovery point
                                // that the hero faces or stands beside; other types are skipped.
                                Actor obj = sub.map.objects.head;
                                boolean found = false;
                                while (obj != null) {
                                    // 先判断是宝箱
                                    if (obj.typeId == Actor.CHEST) {
                                        if (!hero.isFacing(obj) && !hero.isAdjacent(obj)) {
                                            obj = obj.next;
                                            continue;
                                        }
                                        if (Debug.log) {
                                            System.out.println("towards box");
                                        }
                                        found = true;
                                        // Chests are read as Trap objects, so a CHEST actor is
                                        // expected to be a Trap.
                                        Trap t = (Trap) obj;
                                        // An open chest leaves pendingFlag true so interact()
                                        // still runs below; a closed one is opened and interaction
                                        // is suppressed this press.
                                        if (t.opened)
                                            sub.pendingFlag = true;
                                        else {
                                            sub.pendingFlag = false;
                                            t.open();
                                        }
                                        break;
                                    } else if (obj.typeId == Actor.POINT) {
                                        if (!hero.isFacing(obj) && !hero.isAdjacent(obj)) {
                                            obj = obj.next;
                                            continue;
                                        }
                                        found = true;
                                        // Facing a recovery point opens the menu in state 12 with
                                        // pendingAction 0 in place of the hero's own interaction.
                                        sub.game.switchScreen(sub.game.menu, false, true, true);
                                        sub.game.menu.setState(12);
                                        sub.game.menu.pendingAction = 0;
                                        break;
                                    } else {
                                        obj = obj.next;
                                    }
                                }
                                // With no chest or point found, interact() always runs; after a
                                // point was found, pendingFlag keeps whatever value it had before.
                                if (found) {
                                    if (sub.pendingFlag) {
                                        sub.heroes[sub.heroIndex].interact();
                                    }
                                } else {
                                    sub.heroes[sub.heroIndex].interact();
                                }

                            } else if (GameConfig.digitPressed() == 1) {
                                // A return leaves update() at once, skipping auto potions and
                                // recovery points, and the key is not cleared.
                                if (sub.getMainHero().state == 9) {
                                    return;
                                }

                                if (sub.heroes[sub.heroIndex].attacking) {
                                    return;
                                } else if (sub.itemBusy) {
                                    return;
                                }
                                // Debug mode casts without checking or paying inner energy and
                                // without starting a cooldown.
                                if (GameConfig.debugMode) {
                                    sub.heroes[sub.heroIndex].castSkill(0);
                                } else {
                                    System.out.println("Global.kuaijielengqueTime[0] =  " + GameConfig.skillCooldown[0]);
                                    // A slot counts as ready only once its value is below -4;
                                    // casting resets it to Calc.skillCooldown() for that skill.
                                    if (GameConfig.skillCooldown[0] < -4) {
                                        // Key 1 casts skill 0 but is priced by Calc index 1 and
                                        // skillLevels[1], with cooldown slot 0; stat 2 is
                                        // compared, then mp is reduced by the cost.
                                        if (sub.heroes[sub.heroIndex].stats.getStat(2)
                                                >= Calc.skillCost(1, GameConfig.skillLevels[1])) {
                                            // 内劲够，才发射
                                            sub.heroes[sub.heroIndex].stats.mp
                                                    = sub.heroes[sub.heroIndex].stats.mp - Calc.skillCost(1, GameConfig.skillLevels[1]);
                                            sub.heroes[sub.heroIndex].castSkill(0);
                                            GameConfig.skillCooldownMax[0] = Calc.skillCooldown(1);
                                            GameConfig.skillCooldown[0] = Calc.skillCooldown(1);
                                            System.out.println(Calc.skillInfo(1));
                                        } else { // 不够给个提示
                                            MessageBox.show("真气不足", false);
                                        }
                                    }
                                }
                                // Keys are cleared whether or not the skill was cast, so a held
                                // key does not retry every frame.
                                GameConfig.clearKeys();
                            } else if (GameConfig.digitPressed() == 9) {
                                if (sub.getMainHero().state == 9) {
                                    return;
                                }
                                // Unlike keys 1, 3 and 7, key 9 does not return while attacking or
                                // while itemBusy is set.
                                if (GameConfig.debugMode) {
                                    sub.heroes[sub.heroIndex].castSkill(3);
                                } else if (GameConfig.skillLevels[3] > 0) {
                                    if (!sub.heroes[sub.heroIndex].attacking) {
                                        if (GameConfig.skillCooldown[3] < -4) {
                                            if (sub.heroes[sub.heroIndex].stats.getStat(2)
                                                    >= Calc.skillCost(3, GameConfig.skillLevels[3])) {
                                                // 内劲够，才发射
                                                sub.itemBusy = true;
                                                sub.heroes[sub.heroIndex].stats.mp
                                                        = sub.heroes[sub.heroIndex].stats.mp - Calc.skillCost(3, GameConfig.skillLevels[3]);
                                                sub.heroes[sub.heroIndex].castSkill(3);
                                                GameConfig.skillCooldownMax[3] = Calc.skillCooldown(3);
                                                GameConfig.skillCooldown[3] = Calc.skillCooldown(3);
                                            } else { // 不够给个提示
                                                MessageBox.show("真气不足", false);
                                            }
                                        }
                                    } else if (GameConfig.skillCooldown[3] < -4
                                            && sub.heroes[sub.heroIndex].stats.getStat(2)
                                            >= Calc.skillCost(3, GameConfig.skillLevels[3])) {
                                        // During an attack it is cast only when ready and paid
                                        // for, without the shortfall message.
                                        sub.heroes[sub.heroIndex].stats.mp
                                                = sub.heroes[sub.heroIndex].stats.mp - Calc.skillCost(3, GameConfig.skillLevels[3]);
                                        sub.heroes[sub.heroIndex].castSkill(3);
                                        GameConfig.skillCooldownMax[3] = Calc.skillCooldown(3);
                                        GameConfig.skillCooldown[3] = Calc.skillCooldown(3);
                                    }
                                } else {
                                    MessageBox.show("需要学习", false);
                                }
                                GameConfig.clearKeys();
                            } else if (GameConfig.digitPressed() == 3) {
                                if (sub.getMainHero().state == 9) {
                                    return;
                                }

                                if (sub.heroes[sub.heroIndex].attacking) {
                                    return;
                                } else if (sub.itemBusy) {
                                    return;
                                }
                                if (GameConfig.debugMode) {
                                    sub.heroes[sub.heroIndex].castSkill(1);
                                } else if (GameConfig.skillCooldown[1] < -4) {
                                    if (sub.heroes[sub.heroIndex].stats.getStat(2)
                                            >= Calc.skillCost(0, GameConfig.skillLevels[0])) {
                                        // 内劲够，才发射
                                        sub.heroes[sub.heroIndex].stats.mp
                                                = sub.heroes[sub.heroIndex].stats.mp - Calc.skillCost(0, GameConfig.skillLevels[0]);
                                        sub.heroes[sub.heroIndex].castSkill(1);
                                        GameConfig.skillCooldownMax[1] = Calc.skillCooldown(0);
                                        GameConfig.skillCooldown[1] = Calc.skillCooldown(0);
                                        System.out.println(Calc.skillInfo(0));
                                    } else { // 不够给个提示
                                        MessageBox.show("真气不足", false);
                                    }
                                }
                                GameConfig.clearKeys();
                            } else if (GameConfig.digitPressed() == 7) {
                                if (sub.getMainHero().state == 9) {
                                    return;
                                }

                                if (sub.heroes[sub.heroIndex].attacking) {
                                    return;
                                } else if (sub.itemBusy) {
                                    return;
                                }
                                if (GameConfig.debugMode) {
                                    sub.heroes[sub.heroIndex].castSkill(2);
                                } else if (GameConfig.skillCooldown[2] < -4) {
                                    if (sub.heroes[sub.heroIndex].stats.getStat(2)
                                            >= Calc.skillCost(2, GameConfig.skillLevels[2])) {
                                        // 内劲够，才发射
                                        sub.heroes[sub.heroIndex].stats.mp
                                                = sub.heroes[sub.heroIndex].stats.mp - Calc.skillCost(2, GameConfig.skillLevels[2]);
                                        sub.heroes[sub.heroIndex].castSkill(2);
                                        GameConfig.skillCooldownMax[2] = Calc.skillCooldown(2);
                                        GameConfig.skillCooldown[2] = Calc.skillCooldown(2);
                                    } else { // 不够给个提示
                                        MessageBox.show("真气不足", false);
                                    }
                                }
                                GameConfig.clearKeys();
                            } else if (GameConfig.keyHpPotion()) { // 使用回血药
                                if (sub.getMainHero().state == 9) {
                                    return;
                                }

                                // Slot 4 of the cooldown arrays is the health potion timer; -1 as
                                // potion id means none is selected.
                                if (GameConfig.hpPotionId != -1
                                        && GameConfig.skillCooldown[4] < -4)
                                {
                                    // A fresh Item is built from the selected id to read its
                                    // restore amount and name.
                                    Item curr = new Item(GameConfig.hpPotionId);
                                    // Healing happens only below maximum. With max 300, hp 250 and
                                    // a restore of 100, hp becomes 350 and is clamped to 300.
                                    if (GameConfig.playerStats.getStat(1) < GameConfig.playerStats.getStat(7)) {
                                        GameConfig.playerStats.hp
                                                = GameConfig.playerStats.hp + curr.hpRestore;
                                        if (GameConfig.playerStats.hp
                                                > GameConfig.playerStats.getStat(7)) {
                                            GameConfig.playerStats.hp
                                                    = GameConfig.playerStats.getStat(7);
                                        }
                                        Effect it = new Effect(null, null, null);
                                        it.setup(1, curr.hpRestore, sub.getMainHero().posX,
                                                sub.getMainHero().posY + 2, 2, null);
                                        sub.map.addEffect(it);
                                        // One potion is taken from the bag; when none of that name
                                        // remains, pickStartIndex(4) chooses the next health
                                        // potion id.
                                        GameConfig.bag.remove(curr);
                                        if (curr.effectType == 0 && (!GameConfig.bag.has(curr.name))) {
                                            GameConfig.hpPotionId = pickStartIndex(4);
                                        }
                                    }
                                    // The 16-frame cooldown starts whenever an id is still set,
                                    // even when the hero was already full and nothing was drunk.
                                    if (GameConfig.hpPotionId != -1) {
                                        GameConfig.skillCooldownMax[4] = 16; // 冷却
                                        GameConfig.skillCooldown[4] = 16;
                                    }
                                }
                            } else if (GameConfig.keyMpPotion()) { // 使用回内劲药
                                if (sub.getMainHero().state == 9) {
                                    return;
                                }

                                if (GameConfig.mpPotionId != -1
                                        && GameConfig.skillCooldown[5] < -4)
                                {
                                    Item curr = new Item(GameConfig.mpPotionId);
                                    // Same flow as the health potion, with stat 2 against stat 8,
                                    // cooldown slot 5 and pickStartIndex(9) for the next id.
                                    if (GameConfig.playerStats.getStat(2) < GameConfig.playerStats.getStat(8)) {
                                        GameConfig.playerStats.mp
                                                = GameConfig.playerStats.mp + curr.mpRestore;
                                        if (GameConfig.playerStats.mp
                                                > GameConfig.playerStats.getStat(8)) {
                                            GameConfig.playerStats.mp
                                                    = GameConfig.playerStats.getStat(8);
                                        }
                                        Effect it = new Effect(null, null, null);
                                        it.setup(1, curr.mpRestore, sub.getMainHero().posX,
                                                sub.getMainHero().posY + 2, 3, null);
                                        sub.map.addEffect(it);
                                        GameConfig.bag.remove(curr);
                                        if (curr.effectType == 1 && (!GameConfig.bag.has(curr.name))) {
                                            GameConfig.mpPotionId = pickStartIndex(9);
                                        }
                                    }
                                    if (GameConfig.mpPotionId != -1) {
                                        GameConfig.skillCooldownMax[5] = 16; // 冷却
                                        GameConfig.skillCooldown[5] = 16;
                                    }
                                }
                            } else if (GameConfig.confirmPressed() && (!GameConfig.debugMode)) {
                                if (sub.getMainHero().state == 9) {
                                    return;
                                }
                                // Dialog state 1 is the paid-recovery question. Here the left soft
                                // key pays the quoted fee, if the silver covers it, and switches
                                // recovery on instead of opening the menu.
                                if (sub.dialogState == 1) {
                                    // 确认付费回复
                                    sub.dialogState = 2;
                                    // Either way dialogState becomes 2, so with too little silver
                                    // recovery stays off and the question is not shown again on
                                    // this point.
                                    if (PlayerStats.silver >= sub.recoveryFee) {
                                        sub.recoveryPaid = true;
                                        PlayerStats.silver -= sub.recoveryFee;
                                    } else {
                                        MessageBox.show("银两不够", false);
                                    }

                                    GameConfig.clearKeys();
                                } else { // 打开菜单
                                    // Without a pending recovery question the left soft key opens
                                    // the main menu in state 0.
                                    System.out.println("左键菜单！");
                                    sub.game.switchScreen(
                                            sub.game.menu, false, true, false);
                                    sub.game.menu.setState(0);
                                    sub.game.menu.exitRequested = 0;
                                }
                            } else if (GameConfig.cancelPressed() && (!GameConfig.debugMode)) {
                                if (sub.getMainHero().state == 9) {
                                    return;
                                }

                                // Declining also moves to state 2. That state is kept until the
                                // hero leaves the point, so the question is not asked again there.
                                if (sub.dialogState == 1) {
                                    // 拒绝付费回复
                                    sub.dialogState = 2;
                                    GameConfig.clearKeys();

                                } else if (GameCore.messageMode) { // 去商店
                                    System.out.println("go...商店");
                                    sub.game.switchScreen(
                                            sub.game.menu, false, true, false);
                                    sub.game.menu.initMenu();
                                    sub.game.menu.setState(16);
                                    GameConfig.clearKeys(); // 释放键盘

                                } else {
                                    MessageBox.show("请先正版验证", false);
                                }
                            } else if (GameConfig.digitPressed() == 0) { // 快速记录
                                if (sub.getMainHero().state == 9) {
                                    return;
                                }

                                if (GameConfig.debugMode) {
                                    return;
                                }
                                if (sub.game.popupOpen) {
                                    return;
                                }
                                // saveMode is 2 only while slot 1 is written and is left at 0
                                // afterwards, while autoSave() leaves it at 1.
                                GameConfig.saveMode = 2;
                                sub.game.saveSystem.save(1);
                                MessageBox.show("已自动记录在第二存档", false);
                                GameConfig.saveMode = 0;

                                GameConfig.clearKeys();
                            }

                            // ========== 3.4 自动吃药 ==========
                            // Auto potions fire below half of the maximum. With max HP 300, one is
                            // taken at 149 but not at 150.
                            if (sub.getMainHero().state != 9 && GameConfig.autoPotion) {
                                // Stat 1 against half of stat 7 decides when to drink; with no
                                // potion id set, a new one is searched for every frame instead.
                                if (GameConfig.playerStats.getStat(1) < GameConfig.playerStats.getStat(7) / 2) {
                                    if (GameConfig.hpPotionId != -1) {
                                        if (GameConfig.skillCooldown[4] < -4) {
                                            Item curr = new Item(GameConfig.hpPotionId);
                                            if (GameConfig.playerStats.getStat(1) < GameConfig.playerStats.getStat(7)) {
                                                GameConfig.playerStats.hp
                                                        = GameConfig.playerStats.hp + curr.hpRestore;
                                                if (GameConfig.playerStats.hp
                                                        > GameConfig.playerStats.getStat(7)) {
                                                    GameConfig.playerStats.hp
                                                            = GameConfig.playerStats.getStat(7);
                                                }
                                                Effect it = new Effect(null, null, null);
                                                it.setup(1, curr.hpRestore, sub.getMainHero().posX,
                                                        sub.getMainHero().posY + 2, 2, null);
                                                sub.map.addEffect(it);
                                                GameConfig.bag.remove(curr);
                                                if (curr.effectType == 0 && (!GameConfig.bag.has(curr.name))) {
                                                    GameConfig.hpPotionId = pickStartIndex(4);
                                                }
                                            }
                                            if (GameConfig.hpPotionId != -1) {
                                                GameConfig.skillCooldownMax[4] = 16; // 冷却
                                                GameConfig.skillCooldown[4] = 16;
                                            }
                                        }
                                    } else {
                                        // The search runs even when the hero is not drinking, so a
                                        // potion picked up later becomes the selected id.
                                        GameConfig.hpPotionId = pickStartIndex(4);
                                    }
                                }

                                // The inner energy check mirrors the health one, using stat 2,
                                // half of stat 8, cooldown slot 5 and pickStartIndex(9).
                                if (GameConfig.playerStats.getStat(2)
                                        < GameConfig.playerStats.getStat(8) / 2) {
                                    if (GameConfig.mpPotionId != -1) {
                                        if (GameConfig.skillCooldown[5] < -4)
                                        {
                                            Item curr = new Item(GameConfig.mpPotionId);
                                            if (GameConfig.playerStats.getStat(2)
                                                    < GameConfig.playerStats.getStat(8)) {
                                                GameConfig.playerStats.mp
                                                        = GameConfig.playerStats.mp + curr.mpRestore;
                                                if (GameConfig.playerStats.mp
                                                        > GameConfig.playerStats.getStat(8)) {
                                                    GameConfig.playerStats.mp
                                                            = GameConfig.playerStats.getStat(8);
                                                }
                                                Effect it = new Effect(null, null, null);
                                                it.setup(1, curr.mpRestore,
                                                        sub.getMainHero().posX,
                                                        sub.getMainHero().posY + 2, 3, null);
                                                sub.map.addEffect(it);
                                                GameConfig.bag.remove(curr);
                                                if (curr.effectType == 1 && (!GameConfig.bag.has(curr.name))) {
                                                    GameConfig.mpPotionId = pickStartIndex(9);
                                                }
                                            }
                                            if (GameConfig.mpPotionId != -1) {
                                                GameConfig.skillCooldownMax[5] = 16; // 冷却
                                                GameConfig.skillCooldown[5] = 16;
                                            }
                                        }
                                    } else {
                                        GameConfig.mpPotionId = pickStartIndex(9);
                                    }
                                }
                            }

                            // Recovery points are handled only when the hero is idle between steps
                            // and no key handler returned earlier in this frame.
                            sub.updateRecoveryPoint();
                        }
                    }
                }
                break;
            case 1:
                MapScene scene = this;
                // A game-over flag forces the exit screen. While the full version is unlocked, paid
                // offer 3 (spirit) is also opened.
                if (this.game.gameOver) {
                    scene.exitPending = true;
                    if (GameCore.messageMode) {
                        // goTo(3) is called on every state 1 frame while gameOver and messageMode
                        // are both set.
                        scene.game.goTo(3);
                    }
                }

                // The exit screen keeps the map and objects running behind the black panel drawn
                // by paint().
                if (scene.exitPending) {
                    if (GameConfig.scrollDx == 0 && GameConfig.scrollDy == 0) {
                        scene.map.updateCamera();
                    }

                    scene.updateObjects();
                    // The action key leaves to the title screen in state 3 with row 1 highlighted
                    // and clears the death flags first, so coming back starts in state 0.
                    if (GameConfig.actionPressed()) {
                        scene.state = 0;
                        scene.game.gameOver = false;
                        scene.exitPending = false;
                        GameConfig.resetKeys();
                        scene.game.titleScreen.state = 3;
                        scene.game.titleScreen.highlightRow = 1;
                        scene.game.switchScreen(scene.game.titleScreen, true, true, true);
                        return;
                    }
                } else {
                    // Reviving costs 2000 spirit and raises one level; with 2500 spirit, 500
                    // remains and the main hero's state goes back to 0.
                    if (GameConfig.confirmPressed() && (!GameConfig.debugMode)) {
                        if (GameConfig.playerStats.spirit >= 2000) {
                            GameConfig.mainHero.state = 0;
                            scene.state = 0;
                            scene.exitPending = false;
                            GameConfig.playerStats.spirit -= 2000;
                            GameConfig.playerStats.levelUp();
                        } else {
                            MessageBox.show("心法不够", false);
                            scene.game.gameOver = true;
                        }
                        GameConfig.clearKeys();
                        return;
                    }

                    // Cancel only switches to the exit screen; the game-over flag is left as it
                    // was.
                    if (GameConfig.cancelPressed() && (!GameConfig.debugMode)) {
                        scene.exitPending = true;
                        GameConfig.clearKeys();
                    }
                }
                break;

            case 2:
                // The order matters: resetMap rebuilds the heroes first, then loadStartMap loads the
                // start map with the main hero, and only then does play resume.
                this.initDefaultStart();
                this.loadStartMap();
                // Play resumes on the next update() call, after the start map is loaded.
                state = 0;
        }
    }

    /**
     * 从编号 j 开始向下查找背包里可用的药品编号。
     *
     * @param j 起始编号（9 表示只在 5~9 中查找）
     * @return 药品编号，没有则返回 -1
     */
    public static int pickStartIndex(int j) {
        // Starting from 9 limits the search to ids 9 down to 5; any other start searches down to
        // 0.
        boolean big = false;
        if (j == 9) {
            big = true;
        }
        // The loop condition is true for any ordinary j, so the loop ends only through its
        // returns: pickStartIndex(9) tries 9 to 5 and returns -1 at 4, pickStartIndex(4) tries 4
        // to 0 and returns -1 at -1.
        for (; j > j - 5; j--) {
            if (big && j < 5) {
                return -1;
            }
            if (j < 0) {
                return -1;
            }
            Item curr = new Item(j);
            // An id is accepted when the bag holds an item of its name, or when its effect type is
            // neither 0 nor 1.
            if ((curr.effectType != 0 || GameConfig.bag.has(curr.name))
                    && (curr.effectType != 1 || GameConfig.bag.has(curr.name))) {
                return j;
            }
        }
        return -1;
    }

    /**
     * 1) 遍历地图物体判断主角是否站在回复点（类型 16）上。<br>
     * 2) 询问付费，付费后定时回复气血与内劲并播放特效。
     */
    private void updateRecoveryPoint() {
        // 标记“脚下碰到回复点”
        int onPoint = 0;

        // 仅在非“已付费阶段 2”时，才把 dialogState 重置
        if (this.dialogState != 2) {
            // State 1 is rebuilt each frame from the point check below, while state 2 is kept
            // until the hero leaves.
            this.dialogState = 0;
        }

        // 遍历地图所有物体找类型 16
        Actor itActor = this.map.objects.head;
        // Only the first recovery point overlapping the hero counts, because the loop breaks on
        // it.
        while (itActor != null) {
            if (itActor.typeId == Actor.POINT) {
                // 如果碰撞盒没交叉，就跳过
                if (!itActor.collides(this.getMainHero(), 0, 0)) {
                    itActor = itActor.next;
                    continue;
                }
                // After the break, itActor still points at the matched recovery point. The
                // particle code below relies on that, and onPoint == 1 guarantees it is not
                // null.
                onPoint = 1;
                // 如果当前阶段是 0，血量/内力有缺口，就询问是否付费回复
                if (this.dialogState == 0
                        && (GameConfig.playerStats.getStat(2) < GameConfig.playerStats.getStat(8)
                        || GameConfig.playerStats.getStat(1) < GameConfig.playerStats.getStat(7))) {
                    // The question is raised only when inner energy or health is below its
                    // maximum; a full hero is not asked.
                    this.dialogState = 1;
                    // 费用 = 50 + 等级*5 + (等级/10)*5 + (等级/20)*15
                    this.recoveryFee = 50
                            + GameConfig.playerStats.level * 5
                            + GameConfig.playerStats.level / 10 * 5
                            + GameConfig.playerStats.level / 20 * 15;
                }
                break;
            }
            itActor = itActor.next;
        }

        // frameCounter 自增，超过 120 帧归零
        this.frameCounter++;
        // While paid, frames 20, 40, 60 and so on restore inner energy, and frames 10, 30, 50 and
        // so on restore health.
        if (onPoint == 1 && this.recoveryPaid) {
            // 每 20 帧触发一次：内力恢复 + 粒子效果
            if (this.frameCounter % 20 == 0) {
                // 恢复内力：MAX_MP / 10，但不能超上限
                if (GameConfig.playerStats.getStat(2) < GameConfig.playerStats.getStat(8)) {
                    // Each step restores a tenth of the maximum, for example 25 when stat 8 is
                    // 250, and is clamped at the maximum.
                    GameConfig.playerStats.mp += GameConfig.playerStats.getStat(8) / 10;
                    if (GameConfig.playerStats.mp > GameConfig.playerStats.getStat(8)) {
                        GameConfig.playerStats.mp = GameConfig.playerStats.getStat(8);
                    }
                    Effect mpFx = new Effect(null, null, null);
                    mpFx.setup(1,
                            GameConfig.playerStats.getStat(8) / 10,
                            this.getMainHero().posX,
                            this.getMainHero().posY + 2,
                            3,
                            null);
                    this.map.addEffect(mpFx);
                }
                // 播放粒子动画，落在回复点上
                Effect particle3 = new Effect(null, null, null);
                // The particle spawns on the recovery point, not on the hero, and appears even
                // when the stat was already full.
                particle3.setup(
                        20,
                        0,
                        itActor.posX,
                        itActor.posY + 2,
                        0,
                        "P_14");
                particle3.setMotion(1, 0);
                this.map.addEffect(particle3);
            } else if (this.frameCounter % 10 == 0) {
                // 每 10 帧触发一次：血量恢复 + 粒子效果
                if (GameConfig.playerStats.getStat(1) < GameConfig.playerStats.getStat(7)) {
                    GameConfig.playerStats.hp += GameConfig.playerStats.getStat(7) / 10;
                    if (GameConfig.playerStats.hp > GameConfig.playerStats.getStat(7)) {
                        GameConfig.playerStats.hp = GameConfig.playerStats.getStat(7);
                    }
                    Effect hpFx = new Effect(null, null, null);
                    hpFx.setup(1,
                            GameConfig.playerStats.getStat(7) / 10,
                            this.getMainHero().posX,
                            this.getMainHero().posY + 2,
                            2,
                            null);
                    this.map.addEffect(hpFx);
                }
                Effect particle1 = new Effect(null, null, null);
                particle1.setup(
                        20,
                        0,
                        itActor.posX,
                        itActor.posY + 2,
                        0,
                        "P_14");
                particle1.setMotion(1, 0);
                this.map.addEffect(particle1);
            }
        }
        // 重置帧计数
        if (this.frameCounter > 120) {
            // The counter wraps after 120, so 120 itself still triggers an inner energy step
            // before it is reset.
            this.frameCounter = 0;
        }

        // 未站在回复点上就把 frameCounter 也归零
        if (onPoint == 0) {
            // Standing on the point keeps counting; stepping off restarts the 10 and 20 frame
            // rhythm from zero.
            this.frameCounter = 0;
            // Leaving the point ends the paid recovery, so the next visit asks again.
            this.dialogState = 0;
            this.recoveryPaid = false;
        }
    }

    /**
     * Keeps the latest three messages; the oldest in slot 0 is dropped and slot 2 always holds the
     * newest.
     */
    private void addMessage(String msg) {
        // 1) 现有三条消息向前滚动
        for (int i = 0; i < 2; i++) {
            messages[i] = messages[i + 1];
            messageTimers[i] = messageTimers[i + 1];
        }
        // 2) 在最后一条（下标 2）插入新的 msg，并重置计时
        messages[2] = msg;
        messageTimers[2] = 20;
    }

    /**
     * 更新所有动态游戏对象（Actor, Monster, Effect, Bullet, Drop），
     * 并处理它们与玩家及地图的交互逻辑——<br/>
     * <ul>
     * <li>怪物移动、攻击、死亡时移除</li>
     * <li>特效更新、移除</li>
     * <li>子弹命中与掉落物拾取</li>
     * </ul>
     */
    private void updateObjects() {
        int k, i;
        // Every actor on the map list is updated before monsters, effects, bullets and drops are
        // processed.
        Actor a = map.objects.head;

        // 角色
        while (a != null) {
            a.update(map); // 统一角色状态更新
            a = a.next;
        }
        // With monstersActive off, monsters neither move, attack nor get removed this frame.
        if (GameConfig.monstersActive) {
            MapScene sub = this;
            // 怪物行为
            for (i = 0; i < sub.monsters.size(); i++) {
                Monster mon = (Monster) sub.monsters.elementAt(i);
                mon.tick();
                int dir; // 方向 0，1，2，3
                // collides() with arguments 1 and 0 is used as the monster's attack check against
                // the main hero.
                if (mon.collides(sub.getMainHero(), 1, 0)) { // 攻击判定
                    // The hit lands when the roll is below 100 minus stat 5, so a higher stat 5
                    // makes hits rarer; the else branch plays the dodge effect.
                    if (ResourceUtil.randomInt(100) < 100 - GameConfig.playerStats.getStat(5)) { // 未闪避
                        dir = mon.direction;
                        // Knockback defaults to 10 for kinds not listed; kind 6 uses 30 in state
                        // 2, 50 in state 3 and 10 otherwise.
                        int knockback;
                        knockback = 10;
                        int xx, yy;
                        xx = 0;
                        yy = 0;
                        if (mon.kind == 0) {
                            knockback = 10;
                        } else if (mon.kind == 2 || mon.kind == 3) {
                            knockback = 20;
                        } else if (mon.kind == 4) {
                            knockback = 25;
                        } else if (mon.kind == 6) {
                            if (mon.state == 2) {
                                knockback = 30;
                            } else if (mon.state == 3) {
                                knockback = 50;
                            }
                        } else if (mon.kind == 7) {
                            knockback = 30;
                        } else if (mon.kind == 8) {
                            knockback = 30;
                        }
                        // The push follows the monster's facing: direction 0 gives +y, 1 gives -y,
                        // 2 gives -x and 3 gives +x.
                        if (dir == 0) {
                            yy = knockback;
                        } else if (dir == 1) {
                            yy = -knockback;
                        } else if (dir == 2) {
                            xx = -knockback;
                        } else if (dir == 3) {
                            xx = knockback;
                        }

                        // Kind 9 replaces that with 50 along its facing plus 30 sideways to a
                        // random side, for example (30, 50) or (-30, 50) for direction 0.
                        if (mon.kind == 9) {
                            if (dir == 0) {
                                yy = 50;
                                xx = ResourceUtil.randomInt(2) == 1 ? -30 : 30;
                            } else if (dir == 1) {
                                yy = -50;
                                xx = ResourceUtil.randomInt(2) == 1 ? -30 : 30;
                            } else if (dir == 2) {
                                xx = -50;
                                yy = ResourceUtil.randomInt(2) == 1 ? -30 : 30;
                            } else if (dir == 3) {
                                xx = 50;
                                yy = ResourceUtil.randomInt(2) == 1 ? -30 : 30;
                            }
                        }
                        // 主角转向怪物
                        int monsterDir = dir;
                        if (monsterDir == 0) {
                            dir = 1;
                        } else if (monsterDir == 1) {
                            dir = 0;
                        } else if (monsterDir == 2) {
                            dir = 3;
                        } else if (monsterDir == 3) {
                            dir = 2;
                        } else {
                            dir = 0;
                        }
                        sub.getMainHero().face(dir);
                        // 角色受攻击被击退
                        sub.getMainHero().react(xx, yy, mon);
                    } else {
                        Effect it = new Effect(null, null, null);
                        it.setup(2, 0, sub.getMainHero().posX, sub.getMainHero().posY + 2, 1, "A_07");
                        sub.map.addEffect(it);
                    }
                }
                // The wider test with 0 and 4 is checked first and passes 1 to react(); only when
                // it fails does the 0 and 1 test pass 0.
                if (mon.collides(sub.getMainHero(), 0, 4)) {
                    mon.react(sub.getMainHero().direction, 1, sub.getMainHero());
                } else if (mon.collides(sub.getMainHero(), 0, 1)) {
                    mon.react(sub.getMainHero().direction, 0, sub.getMainHero());
                }
                // A monster is removed only when it is both finished and invisible, so a finished
                // monster still shown stays in the list.
                if (mon.finished) {
                    if (!mon.visible) {
                        sub.removeList.addElement(mon);
                    }
                }
            }
            // 移除标记怪物
            for (i = 0; i < sub.removeList.size(); i++) {
                // Removal waits until the scan ends because removing while indexing monsters would
                // shift later entries and skip one.
                for (k = 0; k < sub.monsters.size(); k++) {
                    if ((sub.monsters.elementAt(k)).equals(sub.removeList.elementAt(i))) {
                        Monster mon = (Monster) sub.monsters.elementAt(k);
                        sub.map.removeMonster(mon);
                        break;
                    }
                }
            }
            sub.removeList.removeAllElements();
        }

        // 更新特效

        MapScene sub = this;
        // An effect is dropped when it leaves the camera rectangle or when its expired flag is
        // set.
        for (i = 0; i < sub.effects.size(); i++) {
            Effect e = (Effect) sub.effects.elementAt(i);
            e.tick();
            if (!e.isOnScreen(sub.map.cameraX, sub.map.cameraY, GameConfig.screenWidth, GameConfig.screenHeight)) { // 屏幕裁剪
                sub.removeList.addElement(e);
            } else if (e.expired) {
                sub.removeList.addElement(e);
            }
        }
        // 移除失效特效
        for (i = 0; i < sub.removeList.size(); i++) {
            for (k = 0; k < sub.effects.size(); k++) {
                // Effects are matched by identity, while monsters, bullets and drops use equals().
                if (sub.effects.elementAt(k) == sub.removeList.elementAt(i)) {
                    Effect ef = (Effect) sub.effects.elementAt(k);
                    sub.effects.removeElement(ef);
                    // Effects are also taken off map.objects so the map stops drawing them.
                    sub.map.objects.remove(ef);
                    break;
                }
            }
        }
        sub.removeList.removeAllElements();

        // 子弹
        for (i = 0; i < sub.bullets.size(); i++) {
            // Bullets that are off screen, hidden or consumed are only marked here and removed
            // after the scan.
            Bullet pu = (Bullet) sub.bullets.elementAt(i);
            // 画面外／无效子弹 → 标记删除
            if (!pu.isOnScreen(
                    sub.map.cameraX,
                    sub.map.cameraY,
                    GameConfig.screenWidth,
                    GameConfig.screenHeight)
                    || !pu.visible
                    || pu.consumed) {
                sub.removeList.addElement(pu);
                continue;
            }
            // 敌方子弹打到主角
            if (pu.owner == 1
                    && pu.collides(sub.getMainHero(), 1, 0)) {
                // Speed depends on bullet kind: 0 uses 20, kinds 1 to 3 use 60 and kind 4 uses 40.
                int angle = pu.angle;
                int speed = 20;
                int rand;
                if (pu.kind == 1) {
                    speed = 60;
                } else if (pu.kind == 2) {
                    speed = 60;
                    // The condition reads as (angle + random) < 0; with angle -30 and a random 5
                    // the sum is -25, so 18 is added and the push angle becomes -12.
                    rand = pu.angle + ResourceUtil.randomSigned(18) < 0 ? 18 : -18;
                    angle = pu.angle + rand;
                } else if (pu.kind == 3) {
                    speed = 60;
                    rand = pu.angle + ResourceUtil.randomSigned(18) < 0 ? 18 : -18;
                    angle = pu.angle + rand;
                } else if (pu.kind == 4) {
                    speed = 40;
                    rand = pu.angle + ResourceUtil.randomSigned(18) < 0 ? 27 : -27;
                    angle = pu.angle + rand;
                }
                // The angle is normalised to 0 to 359 and divided by 5 to index the tables; angle
                // 95 reads entry 19, and the product is divided by 1000.
                int vx = speed * Trig.tableX[(angle + 360) % 360 / 5] / 1000;
                int vy = -(speed * Trig.tableY[(angle + 360) % 360 / 5]) / 1000;
                // react() gets the push vector and the bullet, which the hero uses as the source
                // of the hit.
                sub.getMainHero().react(vx, vy, pu);
                // Kind 1 is used up, kind 4 gets a 20 timer, kind 0 is hidden and so removed on
                // the next pass; kinds 2 and 3 stay and can hit again.
                if (pu.kind == 1) {
                    pu.consumed = true;
                } else if (pu.kind == 4) {
                    pu.setTimer(20);
                }
                if (pu.kind == 0) {
                    pu.visible = false;
                    continue;
                }
                continue;
            }
            // 主角子弹 → 判断是否打到怪物
            if (pu.owner == 0) {
                // A player bullet is tested against every monster and is not consumed here, so one
                // bullet can hit several monsters in a frame.
                for (k = 0; k < sub.monsters.size(); k++) {
                    Monster mon = (Monster) sub.monsters.elementAt(k);
                    if (pu.collides(mon, 1, 0)) {
                        mon.react(0, 0, pu);
                    }
                }
            }
        }
        // Marked bullets leave both the bullets list and map.objects.
        for (i = 0; i < sub.removeList.size(); i++) {
            for (k = 0; k < sub.bullets.size(); k++) {
                if (sub.bullets.elementAt(k).equals(sub.removeList.elementAt(i))) {
                    Bullet pu = (Bullet) sub.bullets.elementAt(k);
                    sub.bullets.removeElement(pu);
                    sub.map.objects.remove(pu);
                    break;
                }
            }
        }
        sub.removeList.removeAllElements();

        // 掉落物
        for (i = 0; i < sub.drops.size(); i++) {
            Drop dr;
            dr = (Drop) sub.drops.elementAt(i);
            // A consumed drop pays out by item name on the frame after pickup, then is marked for
            // removal.
            if (dr.consumed) {
                // 被拾取时的效果：金钱 / 心法 / 经验 / 普通道具
                if (dr.item.name.equals("金钱")) {
                    // Silver is a static field of PlayerStats, shared by all stats objects.
                    PlayerStats.silver += dr.item.goldReward;
                    sub.addMessage("金钱x" + dr.item.goldReward);
                } else if (dr.item.name.equals("心法")) {
                    GameConfig.playerStats.spirit
                            += dr.item.spiritValue;
                    System.out.println("心法= "
                            + dr.item.spiritValue);
                    sub.addMessage("心法x" + dr.item.spiritValue);
                } else if (dr.item.name.equals("经验")) {
                    // Experience is multiplied by 4 with doubleExp and by 2 without it; an
                    // expValue of 15 gives 60 or 30.
                    if (GameCore.doubleExp) {
                        GameConfig.playerStats.addExp(
                                dr.item.expValue << 2);
                        sub.addMessage("经验x" + (dr.item.expValue << 2));
                    } else {
                        GameConfig.playerStats.addExp(
                                dr.item.expValue << 1);
                        sub.addMessage("经验x" + (dr.item.expValue << 1));
                    }
                    // leveledUp is read right after addExp() to announce the new level and flag
                    // the level-up display on the current hero.
                    if (GameConfig.playerStats.leveledUp) {
                        MessageBox.show("主角升到了" + GameConfig.playerStats.level + "级", false);
                        ((Hero) sub.heroes[sub.heroIndex]).showLevelUp = true;
                    }
                } else {
                    // Any other drop goes into the bag as one item.
                    GameConfig.bag.add(dr.item);
                    sub.addMessage(dr.item.name + "x1");
                }
                // 标记删除
                sub.removeList.addElement(dr);
                continue;
            }
            // 未落地 → 飞行 + 落地
            if (!dr.finished) {
                // Height and velocities are fixed point; at or below the ground the vertical speed
                // reverses and keeps 60 percent, so -10 becomes 6.
                dr.height += dr.velocityZ;
                if (dr.height > 0) {
                    dr.velocityZ += dr.gravity;
                } else {
                    dr.velocityZ = -dr.velocityZ * 6 / 10;
                }
                dr.fixedX += dr.velocityX;
                dr.fixedY += dr.velocityY;
                // The drop settles once the vertical speed is exactly 0 while below ground; it is
                // then snapped to the integer position fixedX / 1000.
                if (dr.velocityZ == 0
                        && dr.height < 0) {
                    dr.finished = true;
                    dr.height = 0;
                    dr.velocityX = 0;
                    dr.velocityY = 0;
                    dr.moveTo(dr.fixedX / 1000, dr.fixedY / 1000);
                }
            } else { // 已落地：主角靠近时飞向主角
                // After landing the drop only moves when its target is within 120, and is picked
                // up within 16.
                dr.speed = 6;
                // 距离 120 以内飞向主角，16 以内被拾取
                if (dr.isWithin(dr.target, 120)) {
                    // The flight angle is chosen in 5 degree steps; the first table entry whose
                    // square exceeds sineSquared() fixes the step j.
                    int angle = 180;
                    int x = dr.posX,
                            y = dr.posY, // 掉落的坐标
                            x2 = dr.target.posX,
                            y2 = dr.target.posY; // 玩家的坐标
                    if (y2 > y) { // 主角在下面
                        // Below and to the left gives 180 + (j - 1) * 5, and below and to the
                        // right gives 180 - (j - 1) * 5.
                        if (x2 < x) { // 主角在左边
                            angle = 270;
                            for (int j = 1; j < 20; j++) {
                                if (Drop.sineSquared(x2, y2, x, y) < Trig.tableX[j] * Trig.tableX[j]) {
                                    angle = 90 * 2 + (j - 1) * 5;
                                    break;
                                }
                            }
                        } else if (x2 > x) { // 主角在右边
                            angle = 90;
                            for (int j = 1; j < 20; j++) {
                                if (Drop.sineSquared(x2, y2, x, y) < Trig.tableX[j] * Trig.tableX[j]) {
                                    angle = 90 * 2 - (j - 1) * 5;
                                    break;
                                }
                            }
                        } else {
                            // A target straight below gives 180; straight above, or on the same
                            // spot, gives 0.
                            angle = 90 * 2;
                        }
                    } else if (y2 <= y) { // 主角在上面
                        // Above and to the left gives -(j - 1) * 5, which the index expression
                        // wraps into the 355 to 0 range.
                        if (x2 < x) { // 主角在左边
                            angle = 0 - 90;
                            for (int j = 1; j < 20; j++) {
                                if (Drop.sineSquared(x2, y2, x, y) < Trig.tableX[j] * Trig.tableX[j]) {
                                    angle = 0 - (j - 1) * 5;
                                    break;
                                }
                            }
                        } else if (x2 > x) { // 主角在右边
                            angle = 90;
                            for (int j = 1; j < 20; j++) {
                                if (Drop.sineSquared(x2, y2, x, y) < Trig.tableX[j] * Trig.tableX[j]) {
                                    angle = 0 + (j - 1) * 5;
                                    break;
                                }
                            }
                        } else {
                            angle = 0;
                        }
                    }
                    // 速度
                    dr.velocityX = dr.speed * Trig.tableX[(angle + 360) % 360 / 5] << 1;
                    dr.velocityY = -(dr.speed * Trig.tableY[(angle + 360) % 360 / 5] << 1);
                    dr.fixedX += dr.velocityX;
                    dr.fixedY += dr.velocityY;
                    dr.moveTo(dr.fixedX / 1000, dr.fixedY / 1000);
                    // Marking consumed here means the reward is paid on the next frame's pass.
                    if (dr.isWithin(dr.target, 16)) {
                        dr.consumed = true;
                    }
                }
            }
        }
        // Drops leave only the drops list; they are not removed from map.objects here.
        for (i = 0; i < sub.removeList.size(); i++) {
            for (k = 0; k < sub.drops.size(); k++) {
                if (sub.drops.elementAt(k).equals(sub.removeList.elementAt(i))) {
                    Drop dr = (Drop) sub.drops.elementAt(k);
                    sub.drops.removeElement(dr);
                    break;
                }
            }
        }
        sub.removeList.removeAllElements();

    }

    /**
     * 主绘制
     */
    public final void paint(Graphics g) {
        switch (this.state) {
            // State 0 draws the map layer first; the popup and the recovery question are drawn
            // over it.
            case 0:
                this.drawOverlay(g);
                if (game != null) {
                    if (game.popupOpen) {
                        game.paintPopup(g);
                    }
                    // 付费回复确认
                    if (dialogState == 1) {
                        if (game.menu != null) {
                            if (game.menu.uiAtlas != null) {
                                game.menu.uiAtlas
                                        .getSprite(14)
                                        .draw(g,
                                                GameConfig.mapWidth / 2,
                                                GameConfig.screenHeight / 2);
                            } else {
                                // When the atlas is missing it is loaded here, so the panel
                                // appears from the next frame while the text is drawn now.
                                game.menu.uiAtlas
                                        = new SpriteSheet(
                                        game.menu.uiAtlas,
                                        "/U_00");
                            }
                        }
                        g.setColor(16777215);
                        g.drawString("是否花费" + recoveryFee
                                        + "两回复气血?",
                                GameConfig.screenWidth / 2,
                                GameConfig.screenHeight / 2 - 50,
                                Graphics.HCENTER
                                        | Graphics.BOTTOM);
                        break;
                    }
                }
                break;
            // In state 1 the exit screen is drawn when exitPending is set; otherwise the revive
            // menu is drawn.
            case 1:
                if (exitPending) {
                    drawOverlay(g);
                    g.setColor(0);
                    g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    // The black fill covers the map drawn just before, so only the two outlined
                    // lines show.
                    g.setFont(GameConfig.largeFont);
                    TextRenderer.drawOutlined(g,
                            "英雄请重新来过！",
                            GameConfig.screenWidth / 2, GameConfig.screenHeight / 2,
                            Graphics.HCENTER | Graphics.BASELINE,
                            0xff000000,
                            0xffff0000);
                    g.setFont(GameConfig.smallFont); // 小字体
                    TextRenderer.drawOutlined(g,
                            "按5键退出",
                            GameConfig.screenWidth / 2, GameConfig.screenHeight - 10,
                            Graphics.HCENTER | Graphics.BASELINE,
                            0xff000000,
                            0xffff0000);
                    break;
                }
                this.drawMenu(g);
                break;
            case 3:
                drawMenu(g);
        }
    }

    private void drawMenu(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        int i;

        // 画标题
        g.setColor(16777215);
        // 依次绘制 reviveLines，行距为 1.5 倍行高
        for (i = 0; i < reviveLines.length; i++) {
            // With screen height 320 and line height 16, the three lines start at y 32, 56 and 80.
            int lineY = GameConfig.screenHeight / 10 + i * 3 * GameConfig.lineHeight / 2;
            g.drawString(reviveLines[i],
                    5, lineY,
                    Graphics.TOP
                            | Graphics.LEFT);
        }
        // 绘制当前剩余心法
        g.drawString(remainingLabel
                        + GameConfig.playerStats.spirit,
                5, GameConfig.screenHeight / 2,
                Graphics.TOP
                        | Graphics.LEFT);
        // 绘制底部两行提示
        for (i = 0; i < confirmLines.length; i++) {
            // With screen height 320 and line height 16, the two lines start at y 213 and 237.
            int lineY = 2 * GameConfig.screenHeight / 3 + i * 3 * GameConfig.lineHeight / 2;
            g.drawString(confirmLines[i],
                    5, lineY,
                    Graphics.TOP
                            | Graphics.LEFT);
        }
        // 底部「是」「否」两个选项
        g.drawString("是", 20,
                GameConfig.screenHeight - 5,
                Graphics.BOTTOM | Graphics.LEFT);
        // The yes and no labels sit at the bottom corners, matching the left and right soft keys
        // read in update().
        g.drawString("否",
                GameConfig.screenWidth - 20, GameConfig.screenHeight - 5,
                Graphics.BOTTOM | Graphics.RIGHT);
    }

    private void drawOverlay(Graphics g) {
        if (this.map != null) {
            // The map is drawn first so every later layer lies on top of it.
            this.map.paint(g, 0, 0, true);
        }

        // 绘制拾取消息（带描边）
        MapScene sub;
        sub = this;
        for (int i = 2; i >= 0; i--) {
            // Timers are counted down per paint, so display length follows the paint rate; with
            // font height 12 and screen height 320 the rows sit at y 261, 274 and 287.
            sub.messageTimers[i]--;
            if (sub.messageTimers[i] > 0) {
                String msg = sub.messages[i];
                int x = GameConfig.mapWidth - 4;
                int y = GameConfig.screenHeight - 33
                        - (2 - i) * (GameConfig.smallFont.getHeight() + 1);
                g.setFont(GameConfig.smallFont);
                // Four copies one pixel off in each direction form the outline before the text
                // itself is drawn on top.
                g.setColor(4854016);
                g.drawString(msg, x - 1, y, Graphics.BOTTOM | Graphics.RIGHT);
                g.drawString(msg, x + 1, y, Graphics.BOTTOM | Graphics.RIGHT);
                g.drawString(msg, x, y - 1, Graphics.BOTTOM | Graphics.RIGHT);
                g.drawString(msg, x, y + 1, Graphics.BOTTOM | Graphics.RIGHT);
                g.setColor(16769155);
                g.drawString(msg, x, y, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }

        // 绘制可交互物体提示文字
        Actor it = sub.map.objects.head;
        while (it != null) {
            // Only the first visible non-hero actor near the hero is considered; the loop stops
            // there even when it has no caption.
            if ((it.typeId != sub.getMainHero().typeId)
                    && (it.visible)) {
                if (sub.getMainHero().isNear(it)) {
                    if (it.caption != null
                            && (!it.caption.equals(""))) {
                        TextRenderer.drawPanel(g,
                                ((GameConfig.screenWidth - GameConfig.smallFont.stringWidth(it.caption)) >> 1) - 5,
                                GameConfig.lineHeight,
                                GameConfig.smallFont.stringWidth(it.caption) + 10,
                                GameConfig.lineHeight + 10,
                                8046847,
                                1148086);
                        g.setColor(-1);
                        TextRenderer.drawText(g, it.caption, GameConfig.screenWidth >> 1,
                                GameConfig.lineHeight + 5,
                                Graphics.TOP | Graphics.HCENTER);
                    }
                    break;
                }
            }
            it = it.next;
        }


        // 天气显示
        if (sub.weatherType > 0) {
            switch (sub.weatherType) {
                case 1:
                    g.setColor(-1);
                    // Each streak is redrawn at a new random place every paint; with drift 2 and
                    // length 20 it runs from 4 pixels left of its top to its bottom end.
                    for (int drop = 0; drop < sub.particleCount; drop++) {
                        int x = ResourceUtil.nextRandom() % GameConfig.screenWidth;
                        int y = ResourceUtil.nextRandom() % GameConfig.screenHeight;
                        int len = ResourceUtil.nextRandom()
                                % sub.particleRange
                                + sub.particleMin;
                        g.drawLine(
                                x - len * sub.particleDrift / 10,
                                y,
                                x,
                                y + len);
                        // A splash countdown of 0 records the current streak end as the next
                        // splash and restarts at 3.
                        if (sub.rainTimer[drop] == 0) {
                            sub.rainX[drop] = x;
                            sub.rainY[drop] = y + len;
                            sub.rainTimer[drop] = 3;
                        } else {
                            sub.rainTimer[drop]--;
                        }
                    }
                    for (int drop = 0; drop < sub.particleCount; drop++) {
                        if (sub.rainTimer[drop] > 1) {
                            // The two side marks appear only while the countdown is above 1; the
                            // ring shrinks from 10 by 6 at 3 to 7 by 4, 4 by 2 and 1 by 0.
                            g.drawLine(sub.rainX[drop] - 3 - sub.rainTimer[drop],
                                    sub.rainY[drop] - 3,
                                    sub.rainX[drop] - 3 - sub.rainTimer[drop],
                                    sub.rainY[drop] - 3);
                            g.drawLine(sub.rainX[drop] + 3 + sub.rainTimer[drop],
                                    sub.rainY[drop] - 3,
                                    sub.rainX[drop] + 3 + sub.rainTimer[drop],
                                    sub.rainY[drop] - 3);
                        }
                        g.drawArc(sub.rainX[drop] - sub.rainTimer[drop],
                                sub.rainY[drop] + (6 - sub.rainTimer[drop]),
                                10 - (3 - sub.rainTimer[drop]) * 3,
                                6 - ((3 - sub.rainTimer[drop]) << 1),
                                0,
                                360);

                    }
                    break;
                case 2:
                    // During a gust every flake shifts one pixel per paint; when none is running
                    // and chance(1,100) is true, a 120-frame gust starts in a random direction.
                    if(sub.gustTimer > 0){
                    sub.gustTimer--;
                    switch(sub.gustDirection){
                        case 0:
                            for(int i = 0 ; i < sub.snowY.length ; i ++) sub.snowY[i]++;
                            break;
                        case 1:
                            for(int i = 0 ; i < sub.snowY.length ;i ++) sub.snowY[i]--;
                            break;
                        case 2:
                            for(int i = 0 ; i < sub.snowX.length ;i ++) sub.snowX[i] --;
                            break;
                        case 3:
                            for(int i = 0 ; i < sub.snowX.length ; i ++) sub.snowX[i]++;
                            break;
                    }
                    }
                    else {
                        sub.gustTimer = (ResourceUtil.chance(1,100)?120:0);
                        if(sub.gustTimer > 0) sub.gustDirection = ResourceUtil.nextRandom()%4;
                    }
                    g.setColor(-1);
                    for(int i = 0 ;i < sub.snowX.length ; i ++){
                        g.drawRect(sub.snowX[i],sub.snowY[i],sub.snowSize[i],sub.snowSize[i]);
                    }
                    // Adding 20 then taking the remainder by 19 advances the timer by one step in
                    // 19, so it reaches 0 every 19th paint.
                    sub.driftTimer+=20;
                    sub.driftTimer%=19;
                    if(sub.driftTimer==0){
                        int offset = ResourceUtil.nextRandom()%10;
                        int step = ResourceUtil.nextRandom()%10+1;
                        // On that paint, a spread of flakes starting at offset and spaced by step
                        // gets new direction, speed and fall values.
                        for(int i = offset;i < sub.snowX.length;i+=step){

                            sub.snowDirection[i] = ResourceUtil.nextRandom()%2==0;
                            sub.snowSpeed[i] = ResourceUtil.nextRandom()%2+sub.weatherSpeed;
                            sub.snowDrift[i] = 1+ResourceUtil.nextRandom()%2;
                        }
                    }
                    for(int i = 0 ; i< sub.snowX.length ; i ++){
                        // Flakes fall by snowDrift and move sideways by snowSpeed; reaching the
                        // bottom respawns one at the top with new random values.
                        sub.snowY[i] += sub.snowDrift[i];
                        if(sub.snowDirection[i])
                            sub.snowX[i] -= sub.snowSpeed[i];
                        else
                            sub.snowX[i] += sub.snowSpeed[i];
                        sub.snowX[i] = sub.snowX[i]%GameConfig.screenWidth ;
                        if(sub.snowY[i]>=GameConfig.screenHeight){
                            sub.snowY[i]=0;
                            sub.snowX[i] = ResourceUtil.nextRandom()%GameConfig.screenWidth;
                            sub.snowDirection[i] = ResourceUtil.nextRandom()%2==0;
                            sub.snowSpeed[i]=ResourceUtil.nextRandom()%2+sub.weatherSpeed;
                            sub.snowDrift[i] = 1+ResourceUtil.nextRandom()%2;
                            sub.snowSize[i] = ResourceUtil.nextRandom()%3 < 1 ? 1 : 0;
                        }
                    }
                    break;
                case 3:
                    // 平铺雾底图
                    for (int i = 0; i < GameConfig.screenWidth / sub.fogTile.getWidth() + 1; i++) {
                        for (int j = 0; j < GameConfig.screenHeight / sub.fogTile.getHeight() + 1; j++) {
                            g.drawImage(sub.fogTile,
                                    i * sub.fogTile.getWidth(),
                                    j * sub.fogTile.getHeight(),
                                    Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    // 飘动的雾块
                    for (int i = 0; i < sub.particleCount; i++) {
                        // Patches are drawn in map coordinates minus the camera, then moved by
                        // their speed.
                        g.drawImage(sub.fogLight[i] ? sub.fogImageLight : sub.fogImageDark,
                                sub.fogX[i] - sub.map.cameraX,
                                sub.fogY[i] - sub.map.cameraY,
                                Graphics.TOP | Graphics.LEFT);
                        sub.fogX[i] += sub.fogSpeed[i];
                        // A patch leaving the right edge of the map restarts just off the left
                        // edge, and one leaving the left restarts at the right, each at a random
                        // height.
                        if (sub.fogX[i] > sub.map.width) {
                            sub.fogX[i] = -(sub.fogLight[i] ? sub.fogImageLight.getWidth() : sub.fogImageDark.getWidth());
                            sub.fogY[i] = ResourceUtil.randomInt(sub.map.height);
                        } else if (sub.fogX[i] + (sub.fogLight[i] ? sub.fogImageLight.getWidth() : sub.fogImageDark.getWidth()) < 0) {
                            sub.fogX[i] = sub.map.width;
                            sub.fogY[i] = ResourceUtil.randomInt(sub.map.height);
                        }
                    }

                    break;

            }
        }
        // The overlay sprite is animated and drawn centred, then every particle paints on top of
        // it.
        if (overlayEnabled) {
            overlaySprite.play(0, -1);
            sub.overlaySprite.draw(
                    g,
                    GameConfig.screenWidth / 2,
                    GameConfig.screenHeight / 2);
            for (int i = 0; i < sub.particles.length; i++) {
                sub.particles[i].paint(g);
            }
        }
        // 调试绘制触发器范围
        if (Debug.showTriggers) {
            Trigger tg;
            for (int i = 0; i < map.triggers.size(); i++) {
                tg = (Trigger) map.triggers.elementAt(i);
                g.setColor(0xff0000ff);
                g.drawRect(
                        tg.area.x - map.cameraX,
                        tg.area.y - map.cameraY,
                        tg.area.w,
                        tg.area.h);
            }
        }
        // 顶部地图名
        if (this.showMapName) {
            TextRenderer.drawOutlined(
                    g,
                    this.map.name,
                    0,
                    30,
                    Graphics.TOP | Graphics.LEFT,
                    0x0,
                    0xffffff);
        }

        // Fade tiles are 60 by 80; the counts are integer divisions, so a 240 by 320 screen takes
        // 4 columns and 4 rows.
        int cols = GameConfig.screenWidth / 60, rows = GameConfig.screenHeight / 80;
        if (sub.fadeType == 0) {
            // Fade type 0 stacks the tile layer 4, 3, 2, then 1 times on successive paints, one
            // less each frame.
            if (sub.fadeTimer > 0) { // 渐显
                for (int k = 0; k < sub.fadeTimer; k++)
                    for (int i = 0; i < rows; i++) {
                        for (int j = 0; j < cols; j++) {
                            g.drawImage(sub.background, j * 60, i * 80, 0);
                        }
                    }
                sub.fadeTimer--;
            }
        } else {
            if (sub.fadeTimer > 0) { // 渐暗
                // Other fade types stack 0, 1, 2, then 3 layers, then fill the screen black on
                // every later paint until the type changes.
                for (int k = 0; k < 4 - sub.fadeTimer; k++)
                    for (int i = 0; i < rows; i++) {
                        for (int j = 0; j < cols; j++) {
                            g.drawImage(sub.background, j * 60, i * 80, 0);
                        }
                    }
                sub.fadeTimer--;
            } else {
                g.setColor(0);
                g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            }
        }

    }

    /**
     * 设置渐入/渐出类型
     */
    public final void setFadeType(int type) {
        // Each call restarts the four-frame fade read by drawOverlay().
        this.fadeType = type;
        this.fadeTimer = 4;
    }

    /**
     * 设置是否显示地图名
     */
    public final void setShowMapName(boolean show) {
        this.showMapName = show;
    }

    //======= 视觉 / 全屏特效 =========
    // 设置是否启用全屏覆盖特效，并初始化或清理资源
    public final void setOverlayEnabled(boolean enabled) {
        this.overlayEnabled = enabled;
        // Particles are created once with x at 24 * i and y at the screen height, alternating the
        // third argument between 0 and 1.
        if (this.overlayEnabled && this.particles == null) {
            this.particles = new Particle[20];
            for (int i = 0; i < this.particles.length; i++) {
                this.particles[i] = new Particle();
                this.particles[i].init(
                        24 * (i % 20),
                        GameConfig.screenHeight + (i / 20) * 160,
                        i % 2);
            }
        }
        if (this.overlayEnabled && this.overlaySprite == null) {
            this.overlaySprite
                    = new SpriteSheet("/A_05");
        }
        // Turning the overlay off releases the sprite but keeps the particles for the next enable.
        if (!this.overlayEnabled && this.overlaySprite != null) {
            this.overlaySprite.release();
            this.overlaySprite = null;
        }
    }

    /**
     * <p>
     * 设置天气效果。
     * </p>
     * <p>
     * 功能说明：<br/>
     * 释放旧天气占用资源，并根据新天气类型初始化相应粒子或数组。
     * </p>
     *
     * @param type    天气类型（0=无，1=雨，2=雪，3=雾）
     * @param param   参数（用于初始化粒子数量）
     * @param speed   速度因子（决定粒子飘移速度/方向）
     */
    public final void setWeather(int type, int param, int speed) {
        // The previous weather's arrays are dropped before the new type is set, since
        // drawOverlay() reads the arrays of the current type only.
        MapScene sub = this;
        // 根据当前天气类型，清空对应天气资源
        switch (sub.weatherType) {
            case 1:
                MapScene rain = sub;

                rain.rainX = null;
                rain.rainY = null;
                rain.rainTimer = null;
                break;
            case 2:
                MapScene snow = sub;

                snow.snowX = null;
                snow.snowY = null;
                snow.snowSpeed = null;
                snow.snowDrift = null;
                snow.snowSize = null;
                break;
            case 3:
                MapScene fog = sub;

                sub.fogX = null;
                fog.fogY = null;
                fog.fogLight = null;
                fog.fogImageLight = null;
                fog.fogImageDark = null;
                break;
        }

        // 然后根据 type 初始化新天气
        sub.weatherType = type;
        sub.weatherParam = param;
        sub.weatherSpeed = speed;
        switch (sub.weatherType) {
            case 1:
                // 雨
                MapScene rainParticle = sub;

                // Rain draws param * 10 streaks; with speed 2 the length is nextRandom() % 20 +
                // 10.
                rainParticle.particleCount = sub.weatherParam * 10; // 整体粒子数量

                rainParticle.particleMin = 10; // 最短雨丝长度
                rainParticle.particleRange = 30 - Math.abs(sub.weatherSpeed) * 5; // 长度随机范围
                rainParticle.particleDrift = sub.weatherSpeed; // 飘移趋势

                rainParticle.rainX = new int[rainParticle.particleCount];
                rainParticle.rainY = new int[rainParticle.particleCount];
                rainParticle.rainTimer = new int[rainParticle.particleCount];


                for (int i = 0; i < rainParticle.particleCount; i++) {
                    // Starting countdowns of nextRandom() % 3 stagger the splashes so they do not
                    // all reset on the same paint.
                    rainParticle.rainTimer[i] = ResourceUtil.nextRandom() % 3;  // 初始阶段
                }
                break;
            case 2:
                // 飘雪
                MapScene snow = sub;

                // Snow uses param shifted by 6, so param 2 gives 128 flakes.
                int particleCount = sub.weatherParam << 6;
                snow.particleCount = particleCount;
                snow.snowX = new int[particleCount];
                snow.snowY = new int[particleCount];
                snow.snowDirection = new boolean[particleCount];
                snow.snowSpeed = new int[particleCount];
                snow.snowDrift = new int[particleCount];
                snow.snowSize = new int[particleCount];
                for (int i = 0; i < snow.snowX.length; i++) {
                    snow.snowX[i] = ResourceUtil.nextRandom() % GameConfig.screenWidth;
                    snow.snowY[i] = ResourceUtil.nextRandom() % GameConfig.screenHeight;
                    snow.snowDirection[i] = ResourceUtil.rng.nextInt() % 2 == 0;
                    snow.snowSpeed[i] = ResourceUtil.nextRandom() % 2 + snow.weatherSpeed;
                    snow.snowDrift[i] = 1 + ResourceUtil.nextRandom() % 2;
                    snow.snowSize[i] = ResourceUtil.nextRandom() % 3 < 1 ? 1 : 0;
                }
                break;
            case 3:
                // 迷雾
                MapScene fog = sub;


                // Fog loads its three images here; the count of drifting patches equals param
                // directly.
                fog.fogTile = ResourceUtil.loadImage("/fog.png");
                fog.fogImageLight
                        = ResourceUtil.loadImage("/fog01.png");
                fog.fogImageDark
                        = ResourceUtil.loadImage("/fog02.png");

                fog.particleCount = sub.weatherParam;

                fog.fogSpeed = new int[fog.particleCount];

                fog.fogX = new int[fog.particleCount];
                fog.fogY = new int[fog.particleCount];
                fog.fogLight = new boolean[fog.particleCount];
                for (int i = 0; i < fog.particleCount; i++) {
                    fog.fogX[i] = ResourceUtil.randomInt(fog.map.width);
                    fog.fogY[i] = ResourceUtil.randomInt(fog.map.height);
                    fog.fogLight[i] = ResourceUtil.randomBoolean();
                    // Each patch drifts at weatherSpeed in a randomly chosen direction.
                    fog.fogSpeed[i]
                            = ResourceUtil.randomSigned(10) > 0
                            ? sub.weatherSpeed : -sub.weatherSpeed;
                }
                break;
        }
    }

    //======= 资源管理/初始化 ====================
    public final void initDefaultStart() {
        // New games go through resetMap(), which rebuilds the heroes before loadStartMap() needs
        // the main hero.
        if (Debug.log) {
            System.out.println("MapManager.initDefaultStart()");
        }
        resetMap();
    }

    /**
     * 重置任务、角色与成就
     */
    public final void resetMap() {
        // Tasks, counters, event flags and scene manager state are cleared before the heroes are
        // rebuilt.
        for (int i = 0; i < GameConfig.tasks.length; i++) { // 重置任务
            GameConfig.tasks[i].progress = 0;
        }
        for (int i = 0; i < GameConfig.counters.length; i++) {
            GameConfig.counters[i].count = 0;
        }
        GameConfig.eventFlags.clear();
        SceneManager.reset();
        MapScene sub = this;
        // 角色
        sub.heroes = new Actor[sub.heroCount];
        for (int i = 0; i < sub.heroCount; i++) {
            // Each hero gets its index and is tied to this scene's menu and map.
            sub.heroes[i] = new Hero(i, null,
                    sub.menu,
                    sub.map);
            sub.heroes[i].setBehavior(0);
            sub.heroes[i].visible = false; // Actor对象初始不显示
        }
        // setMainHero() below overwrites this with heroes[heroIndex]; heroIndex is kept from
        // before and must be below heroCount.
        GameConfig.mainHero
                = sub.heroes[0];

        for (int i = 0; i < sub.heroes.length; i++) {
            sub.heroes[i].visible = false; // Actor对象初始不显示
        }
        sub.setMainHero(sub.heroIndex); // 主角
        // 成就
        for (int i = 0; i < GameConfig.achievements.length; i++) {
            GameConfig.achievements[i].setUnlocked(false);
        }
        // loadedSlot is set to 0 after every reset.
        GameConfig.loadedSlot = 0;
    }

    /**
     * 载入起始地图
     */
    public final void loadStartMap() {
        // This applies the debug starting money, spirit and experience, then loads and starts the
        // debug start map with the main hero.
        MessageBox.init(game,
                Debug.startMoney,
                Debug.startSpirit,
                Debug.startExp);
        // The start map path is built from Debug.startMap with a leading slash and loaded with the
        // current main hero.
        SceneManager.start(
                SceneManager.load("/" + Debug.startMap,
                        heroes[heroIndex],
                        true));
    }

    /**
     * 写入主角与地图信息
     */
    public final void writeState(InputEvent out) {
        // 1.写入队伍中主角
        out.writeInt(heroIndex);
        // 2.地图信息
        map.save(out);
    }

    /**
     * 读取主角与地图信息
     */
    public final void readState(DataInputStream in) throws IOException {
        // 1.队伍中主角
        heroIndex = in.readInt();
        // Heroes must already exist; setMainHero() rebuilds the follow chain before the map data
        // is read, matching the order of writeState().
        setMainHero(heroIndex);
        // 2.地图信息
        map.load(in);
    }

    /**
     * 多角色
     */
    public final void forEachHero(HeroVisitor visitor) {
        // 断开角色链表
        for (int i = 0; i < heroes.length; i++) {
            // Unlinking first detaches every hero from any actor list before the visitor sees it.
            heroes[i].prev = null;
            heroes[i].next = null;
        }
        // 逐个交给访问者
        for (int i = 0; i < heroes.length; i++) {
            heroes[i].reset();
            visitor.visit(heroes[i]);
        }
    }

    /**
     * 多角色
     */
    public final void moveHeroes(int x, int y) {
        for (int i = 0; i < heroes.length; i++) {
            // Every hero is placed on the same point, so followers start stacked on the leader.
            heroes[i].moveTo(x, y); // 瞬移
        }
    }

    /**
     * 释放资源
     */
    public final void release() {
        // Releasing the scene also releases the host game and the map.
        game.release();
        map.release();
        if (hintEffect != null) {
            hintEffect.release();
            hintEffect = null;
        }
    }

    /**
     * 初始化资源
     */
    public final void init() {
        // Menu setup is guarded by the static flag, while the map and the hint effect are set up
        // per call.
        if (!initialized) {
            game.menu.init();
            initialized = true;
        }
        map.init();

        // The hint effect is built only when missing, so repeated init() calls reuse it.
        if (hintEffect == null) {
            hintEffect = new Effect(null, null, null);
            hintEffect.setup(2, 0, 0, 0, 0, "A_03");
        }
    }

    /**
     * 清空列表
     */
    public final void clearHeroQueues() {
        for (int i = 0; i < heroes.length; i++) {
            Actor hero = heroes[i];
            // pathNodes is cleared together with path and is expected to be set whenever path is.
            if (hero.path != null) {
                hero.path.removeAllElements();
                hero.pathNodes.removeAllElements();
            }
            // Clearing the pending step lets update() accept new movement input on the next frame.
            hero.stepY = 0;
            hero.stepX = 0;
        }
    }

    /**
     * 自动记录在第二存档
     */
    public final void autoSave() {
        // The menu is switched to state 11 with the current map selected before slot 1 is written,
        // and saveMode is left at 1 afterwards.
        game.switchScreen(
                game.menu, false, true, false);
        game.menu.setState(11);
        game.menu.selectMapByName(
                SaveSlots.currentMapFile); // 记录地图
        GameConfig.saveMode = 2;
        game.saveSystem.save(1);
        MessageBox.show("已自动记录在第二存档", false);
        GameConfig.saveMode = 1;
    }
    public final void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        if(autoPlay){
            // Auto play freezes the map and loads the icon once; switching it off unfreezes the
            // map and releases the icon.
            map.frozen = true;
            if(autoIcon == null) {
                autoIcon = new SpriteSheet("/A_08");
            }
        }else {
            map.frozen = false;
            // Turning auto play off needs autoIcon to be set, which only an earlier call with true
            // does here.
            autoIcon.release();
            autoIcon =null;
        }
    }
}
