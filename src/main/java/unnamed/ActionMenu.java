package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The map's HUD: HP and MP bars with the level at the top; at the bottom the skills of keys 1, 3,
 * 7 and 9 and the potions of * and #, each shaded while it cools down, and the soft keys' menu
 * and mall. It also draws icons of ImageUtil.skillIcons for the in-game menu.
 */
public class ActionMenu {
    private static final String[] KEYS = {"1", "3", "7", "9", "*", "#"};
    /**
     * The Calc skill on each key, as MapScene casts them.
     */
    private static final int[] SKILLS = {1, 0, 2, 3};

    /**
     * The HUD of scene; it draws from the globals alone.
     */
    public ActionMenu(MapScene scene) {
    }

    public void paint(Graphics g) {
        PlayerStats stats = GameConfig.playerStats;
        bar(g, 4, stats.hp, stats.getStat(7), 0xd03030);
        bar(g, 12, stats.mp, stats.getStat(8), 0x3060e0);
        g.setFont(GameConfig.smallFont);
        g.setColor(0xffffff);
        g.drawString("Lv" + stats.level, 88, 2, Graphics.TOP | Graphics.LEFT);
        int y = GameConfig.screenHeight - 20;
        for (int k = 0; k < 6; k++) {
            int x = 42 + k * 27;
            int potion = k == 4 ? GameConfig.hpPotionId : GameConfig.mpPotionId;
            g.setColor(0x202020);
            g.fillRect(x - 1, y - 1, 18, 18);
            if (k < 4 || potion >= 0) {
                cell(g, k < 4 ? 30 + SKILLS[k] : Item.iconById(potion), x, y);
            }
            int max = GameConfig.skillCooldownMax[k], left = GameConfig.skillCooldown[k];
            if (max > 0 && left > 0) {
                g.setColor(0);
                g.fillRect(x, y, 16, 16 * left / max);
            }
            g.setColor(0xffe083);
            g.drawString(KEYS[k], x + 17, y + 18, Graphics.BOTTOM | Graphics.LEFT);
        }
        g.setColor(0xffffff);
        g.drawString("菜单", 2, GameConfig.screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("商城", GameConfig.screenWidth - 2, GameConfig.screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
    }

    private static void bar(Graphics g, int y, int value, int max, int color) {
        g.setColor(0x202020);
        g.fillRect(4, y, 80, 6);
        g.setColor(color);
        g.fillRect(4, y, 80 * value / max, 6);
    }

    /**
     * Icon icon with its top-left at rect's place from the screen's centre.
     */
    public void drawIcon(Graphics g, int icon, Rect rect) {
        cell(g, icon, GameConfig.mapWidth / 2 + rect.x, GameConfig.screenHeight / 2 + rect.y);
    }

    private static void cell(Graphics g, int icon, int x, int y) {
        int per = ImageUtil.skillIcons.getWidth() / 16;
        ImageUtil.drawRegion(g, ImageUtil.skillIcons, icon % per * 16, icon / per * 16, 16, 16, x, y, 0);
    }
}
