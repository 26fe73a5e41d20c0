package unnamed;

/**
 * The eight skills: names, texts, costs, cooldowns and power. Skills 0-3 are cast with keys 3,
 * 1, 7 and 9; a skill's cost is paid in MP to cast it and in spirit to raise its level.
 */
public final class Calc {
    private static final String[] NAMES = {"剑气", "旋风斩", "烈焰掌", "天雷破", "金钟罩", "凌波微步", "吸星大法", "易筋经"};
    private static final String[] TEXTS = {"向前方发出剑气，伤害X", "原地旋转攻击四周，伤害X", "向前方连发三团火焰，伤害X", "召唤天雷轰击全屏敌人，伤害X",
            "防御提高X", "闪避提高X%", "真气上限提高X", "生命上限提高X"};
    private static final int[] BASE_COST = {10, 15, 20, 60, 100, 100, 150, 150};
    private static final int[] STEP_COST = {5, 6, 8, 0, 50, 50, 60, 60};
    private static final int[] COOLDOWN = {10, 20, 30, 80};
    private static final int[] BASE_POWER = {40, 30, 50, 200, 0, 0, 0, 0};
    private static final int[] STEP_POWER = {10, 8, 12, 0, 3, 1, 10, 20};

    public static String skillName(int skill) {
        return NAMES[skill];
    }

    public static int skillCost(int skill, int level) {
        return BASE_COST[skill] + level * STEP_COST[skill];
    }

    /**
     * Frames until the skill can be cast again; ready below -4.
     */
    public static int skillCooldown(int skill) {
        return COOLDOWN[skill];
    }

    /**
     * Damage of skills 0-3, or what skills 4-7 add to defence, dodge, maximum MP and maximum HP.
     */
    public static int skillPower(int skill, int level) {
        return BASE_POWER[skill] + level * STEP_POWER[skill];
    }

    public static String skillInfo(int skill) {
        return NAMES[skill] + " cost " + skillCost(skill, GameConfig.skillLevels[skill]) + " cooldown " + COOLDOWN[skill];
    }

    public static String skillDesc(int skill, int level) {
        String text = TEXTS[skill];
        int at = text.indexOf('X');
        return NAMES[skill] + " " + level + "级|" + text.substring(0, at) + skillPower(skill, level) + text.substring(at + 1);
    }
}
