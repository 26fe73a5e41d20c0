package unnamed;

/**
 * The hero. Its stats are GameConfig.playerStats. Fire talks to the NPC in front, else swings
 * the weapon (box 1, the tile in front). Skills: slot 0 旋风斩 spins (box 4 around the hero),
 * slot 1 剑气 shoots a sword wave, slot 2 烈焰掌 three fireballs, slot 3 天雷破 strikes every
 * monster on screen. Hits cost HP less a third of the defence and push the hero back; at 0 HP it
 * falls and the map scene shows the revive prompt.
 */
public class Hero extends Actor {
    /**
     * The Calc skill of each cast slot.
     */
    private static final int[] SKILL = {1, 0, 2, 3};
    public boolean showLevelUp;
    /**
     * The slot being cast, or -1 for a weapon swing.
     */
    private int skill = -1;

    /**
     * Hero index with its sprite sheet (null: /H_0index); the HUD is not needed here.
     */
    public Hero(int index, SpriteSheet sprite, ActionMenu menu, SaveSlots map) {
        this.typeId = HERO;
        this.stats = GameConfig.playerStats;
        this.map = map;
        this.sheet = sprite != null ? sprite : new SpriteSheet("/H_0" + index);
    }

    public void interact() {
        for (Actor a = this.map.objects.head; a != null; a = a.next) {
            if (a.typeId == NPC && a.command != null && isFacing(a)) {
                a.interact();
                return;
            }
        }
        this.attacking = true;
        this.attackTimer = 6;
        this.skill = -1;
    }

    public void castSkill(int slot) {
        int s = SKILL[slot];
        int power = Calc.skillPower(s, GameConfig.skillLevels[s]) + this.stats.getStat(3) / 2;
        int angle = ANGLE[this.direction];
        this.attacking = true;
        this.attackTimer = 8;
        this.skill = slot;
        this.power = power;
        if (slot == 0) {
            flash(this);
        } else if (slot == 1) {
            this.map.addBullet(new Bullet(0, 0, angle, 10, power, this.posX, this.posY));
        } else if (slot == 2) {
            for (int k = -1; k <= 1; k++) {
                this.map.addBullet(new Bullet(0, 1, angle + 15 * k, 8, power, this.posX, this.posY));
            }
        } else {
            for (int i = 0; i < this.map.scene.monsters.size(); i++) {
                Monster m = (Monster) this.map.scene.monsters.elementAt(i);
                if (m.onScreen(this.map)) {
                    this.map.addBullet(new Bullet(0, 2, 0, 0, power, m.posX, m.posY));
                    flash(m);
                }
            }
        }
    }

    private void flash(Actor at) {
        Effect e = new Effect(at, null, null);
        e.setup(2, 0, at.posX, at.posY, 0, "A_03");
        this.map.addEffect(e);
    }

    Rect box(int n) {
        if (n == 1) {
            return this.attacking && this.skill < 0 ? front() : null;
        }
        if (n == 4) {
            return this.attacking && this.skill == 0 ? new Rect(this.posX - 36, this.posY - 36, 72, 72) : null;
        }
        return super.box(n);
    }

    public void update(SaveSlots map) {
        if (this.state == 9) {
            animate();
            return;
        }
        boolean wasAttacking = this.attacking;
        super.update(map);
        if (wasAttacking && !this.attacking) {
            map.scene.itemBusy = false;
        }
        if (this.showLevelUp) {
            flash(this);
            this.showLevelUp = false;
        }
    }

    /**
     * Hit by a monster or a bullet, pushed dx, dy; no hit lands while a push goes on.
     */
    public void react(int dx, int dy, Actor source) {
        if (this.state != 0) {
            return;
        }
        int damage = Math.max(1, source.power - this.stats.getStat(4) / 3);
        this.stats.hp -= damage;
        number(damage, 0);
        knock(dx, dy);
        if (this.stats.hp <= 0) {
            this.stats.hp = 0;
            reset();
            this.state = 9;
            this.map.scene.state = 1;
        }
    }

    public void reset() {
        if (this.attacking) {
            this.map.scene.itemBusy = false;
        }
        super.reset();
        this.skill = -1;
    }
}
