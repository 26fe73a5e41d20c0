package unnamed;

/**
 * A monster. Within five tiles of the hero it turns to him, strikes when he stands in the tile in
 * front (box 1, one frame of the swing) and otherwise steps toward him; kind 3 also shoots at him
 * along a row or column. Hits by the hero cost it HP and push it back; at 0 HP it falls, drops its
 * money (金钱), spirit (心法), experience (经验) and item, and once the fall is shown it is
 * finished and invisible, for the map scene to remove. kind also sets how far its hits push.
 */
public class Monster extends Actor {
    public int kind;
    public boolean finished;
    int hp;
    private final int money;
    private final int spirit;
    private final int exp;
    private final int item;
    private int hurtTimer;
    private int shotTimer;

    /**
     * item is an item id or -1.
     */
    public Monster(int kind, int hp, int power, int money, int spirit, int exp, int item) {
        this.typeId = MONSTER;
        this.kind = kind;
        this.hp = hp;
        this.power = power;
        this.money = money;
        this.spirit = spirit;
        this.exp = exp;
        this.item = item;
        this.speed = 3;
        this.sheet = new SpriteSheet("/M_0" + kind);
    }

    /**
     * The monster's thinking for one frame.
     */
    public void tick() {
        if (this.state == 9) {
            if (this.sheet.isActionDone()) {
                this.finished = true;
                this.visible = false;
            }
            return;
        }
        if (this.hurtTimer > 0) {
            this.hurtTimer--;
        }
        if (this.shotTimer > 0) {
            this.shotTimer--;
        }
        Actor hero = this.map.scene.getMainHero();
        int dx = hero.posX - this.posX, dy = hero.posY - this.posY;
        if (this.attacking || this.stepX != 0 || this.stepY != 0 || this.knockX != 0 || this.knockY != 0 || hero.state == 9
                || Math.abs(dx) > 5 * TILE || Math.abs(dy) > 5 * TILE) {
            return;
        }
        face(Math.abs(dx) > Math.abs(dy) ? (dx < 0 ? 2 : 3) : (dy < 0 ? 1 : 0));
        if (overlap(front(), hero.box(0))) {
            this.attacking = true;
            this.attackTimer = 16;
        } else if (this.kind == 3 && this.shotTimer == 0 && (Math.abs(dx) < 12 || Math.abs(dy) < 12)) {
            this.map.addBullet(new Bullet(1, 0, ANGLE[this.direction], 6, this.power, this.posX, this.posY));
            this.shotTimer = 40;
        } else {
            stepToward(this.map, dx, dy);
        }
    }

    /**
     * The strike lands on one frame of the swing.
     */
    Rect box(int n) {
        return n == 1 ? (this.attackTimer == 8 ? front() : null) : super.box(n);
    }

    boolean onScreen(SaveSlots map) {
        return this.posX >= map.cameraX && this.posX < map.cameraX + GameConfig.screenWidth && this.posY >= map.cameraY
                && this.posY < map.cameraY + GameConfig.screenHeight;
    }

    /**
     * Hit by the hero facing dir (heavy is 1 for his spin) or by one of his bullets. One hit
     * lands per 10 frames.
     */
    public void react(int dir, int heavy, Actor source) {
        if (this.state == 9 || this.hurtTimer > 0) {
            return;
        }
        int damage = source.typeId == HERO && heavy == 0 ? source.stats.getStat(3) : source.power;
        this.hp -= damage;
        this.hurtTimer = 10;
        number(damage, 0);
        if (source.typeId == HERO) {
            knock(DX[dir] * 12 * (heavy + 1), DY[dir] * 12 * (heavy + 1));
        }
        if (this.hp <= 0) {
            this.hp = 0;
            reset();
            this.state = 9;
            drop(Item.MONEY, this.money);
            drop(Item.SPIRIT, this.spirit);
            drop(Item.EXP, this.exp);
            drop(this.item, 1);
        }
    }

    private void drop(int id, int value) {
        if (id < 0 || value <= 0) {
            return;
        }
        Item it = new Item(id);
        it.goldReward = id == Item.MONEY ? value : 0;
        it.spiritValue = id == Item.SPIRIT ? value : 0;
        it.expValue = id == Item.EXP ? value : 0;
        this.map.addDrop(new Drop(it, this.posX, this.posY, this.map.scene.getMainHero()));
    }
}
