package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * An object on the map: the hero, an NPC, a chest, a recovery point, a monster, a bullet, an
 * effect or a drop. (posX, posY) is the centre of its 20x20 body in map pixels. It steps a tile
 * (24 pixels) at a time, stopped by blocking tiles and solid objects, faces one of four directions
 * (0 down, 1 up, 2 left, 3 right), is pushed back when hit and is linked into its map's object
 * list through prev and next. An NPC runs its command (talk, shop, ...) when the hero interacts
 * with it.
 */
public class Actor {
    public static final int TILE = 24;
    public static final int HERO = 0, NPC = 1, MONSTER = 2, OTHER = 3, CHEST = -2, POINT = 16;
    /**
     * Steps and the angle (degrees clockwise from up) of each direction.
     */
    static final int[] DX = {0, 0, -1, 1}, DY = {1, -1, 0, 0}, ANGLE = {180, 0, 270, 90};

    public int typeId;
    public int posX;
    public int posY;
    public Actor next;
    public Actor prev;
    public boolean visible = true;
    /**
     * 0 normal, 2 pushed back, 9 down.
     */
    public int state;
    public PlayerStats stats;
    /**
     * Being pushed back: the hero takes no input.
     */
    public boolean busy;
    public boolean cameraFollow;
    /**
     * What is left of the tile step in progress.
     */
    public int stepX;
    public int stepY;
    public boolean attacking;
    public String caption;
    public int direction;
    public Vector path;
    public Vector pathNodes;

    SaveSlots map;
    SpriteSheet sheet;
    /**
     * Blocks the steps of others.
     */
    boolean solid = true;
    /**
     * Pixels per frame of a step.
     */
    int speed = 6;
    /**
     * The damage this object deals (monsters, bullets; the hero's spin).
     */
    int power;
    int attackTimer;
    int knockX;
    int knockY;
    String[] command;
    private int behavior;
    private Actor leader;

    /**
     * 0 is steered by the player, 4 follows the leader.
     */
    public void setBehavior(int behavior) {
        this.behavior = behavior;
    }

    public void setLeader(Actor leader) {
        this.leader = leader;
    }

    public boolean canAct() {
        return this.state == 0;
    }

    public boolean isLocked() {
        return this.state == 9;
    }

    public void moveUp(SaveSlots map, boolean walk) {
        this.step(map, 1, walk);
    }

    public void moveDown(SaveSlots map, boolean walk) {
        this.step(map, 0, walk);
    }

    public void moveLeft(SaveSlots map, boolean walk) {
        this.step(map, 2, walk);
    }

    public void moveRight(SaveSlots map, boolean walk) {
        this.step(map, 3, walk);
    }

    /**
     * Faces dir and starts a step of one tile that way unless it is blocked; walk makes the step
     * take frames, otherwise it is done at once.
     */
    void step(SaveSlots map, int dir, boolean walk) {
        this.face(dir);
        int x = this.posX + DX[dir] * TILE, y = this.posY + DY[dir] * TILE;
        if (map.blocked(this, x, y)) {
            return;
        }
        if (walk) {
            this.stepX = x - this.posX;
            this.stepY = y - this.posY;
        } else {
            this.moveTo(x, y);
        }
    }

    /**
     * Steps toward a point that lies dx, dy away: along the longer axis, else the other one.
     */
    void stepToward(SaveSlots map, int dx, int dy) {
        int along = Math.abs(dx) > Math.abs(dy) ? (dx < 0 ? 2 : 3) : (dy < 0 ? 1 : 0);
        int across = Math.abs(dx) > Math.abs(dy) ? (dy < 0 ? 1 : 0) : (dx < 0 ? 2 : 3);
        this.step(map, along, true);
        if (this.stepX == 0 && this.stepY == 0 && (along < 2 ? dx : dy) != 0) {
            this.step(map, across, true);
            if (this.stepX == 0 && this.stepY == 0) {
                this.face(along);
            }
        }
    }

    public boolean isFacing(Actor other) {
        return overlap(this.front(), other.box(0));
    }

    public boolean isAdjacent(Actor other) {
        return Math.abs(other.posX - this.posX) <= TILE + 4 && Math.abs(other.posY - this.posY) <= TILE + 4;
    }

    /**
     * Close enough for the other's caption to show.
     */
    public boolean isNear(Actor other) {
        return Math.abs(other.posX - this.posX) <= 40 && Math.abs(other.posY - this.posY) <= 40;
    }

    /**
     * The hero turned to this object: it runs its command.
     */
    public void interact() {
        if (this.command != null) {
            this.map.run(this.command, 0);
        }
    }

    public void castSkill(int slot) {
    }

    /**
     * Box 0 is the body; subclasses add their attack boxes. null when there is none now.
     */
    Rect box(int n) {
        return n == 0 ? new Rect(this.posX - 10, this.posY - 10, 20, 20) : null;
    }

    /**
     * The tile in front.
     */
    Rect front() {
        return new Rect(this.posX + DX[this.direction] * TILE - 12, this.posY + DY[this.direction] * TILE - 12, TILE, TILE);
    }

    static boolean overlap(Rect a, Rect b) {
        return a != null && b != null && a.x < b.x + b.w && b.x < a.x + a.w && a.y < b.y + b.h && b.y < a.y + a.h;
    }

    /**
     * Whether this object's box mine overlaps the other's box theirs.
     */
    public boolean collides(Actor other, int mine, int theirs) {
        return overlap(this.box(mine), other.box(theirs));
    }

    /**
     * One frame: the push-back or the step in progress, the attack timer and the animation.
     */
    public void update(SaveSlots map) {
        if (this.knockX != 0 || this.knockY != 0) {
            int x = clamp(this.knockX, 5), y = clamp(this.knockY, 5);
            this.knockX -= x;
            this.knockY -= y;
            if (map.blocked(this, this.posX + x, this.posY + y)) {
                this.knockX = this.knockY = 0;
            } else {
                this.moveTo(this.posX + x, this.posY + y);
            }
            if (this.knockX == 0 && this.knockY == 0) {
                // The push is over: the way back to the centre of the tile under the body is
                // walked as a step, so the object stands on the tile grid again.
                this.stepX = this.posX / TILE * TILE + TILE / 2 - this.posX;
                this.stepY = this.posY / TILE * TILE + TILE / 2 - this.posY;
                if (this.state == 2) {
                    this.state = 0;
                    this.busy = false;
                }
            }
        } else if (this.stepX != 0 || this.stepY != 0) {
            int x = clamp(this.stepX, this.speed), y = clamp(this.stepY, this.speed);
            this.stepX -= x;
            this.stepY -= y;
            this.moveTo(this.posX + x, this.posY + y);
        } else if (this.behavior == 4 && this.leader != null && !this.isAdjacent(this.leader)) {
            this.stepToward(map, this.leader.posX - this.posX, this.leader.posY - this.posY);
        }
        if (this.attackTimer > 0 && --this.attackTimer == 0) {
            this.attacking = false;
        }
        this.animate();
    }

    static int clamp(int v, int max) {
        return v > max ? max : v < -max ? -max : v;
    }

    /**
     * Actions: 0-3 walk, 4-7 attack (by direction), 8 fall down.
     */
    void animate() {
        if (this.sheet == null) {
            return;
        }
        if (this.state == 9) {
            this.sheet.play(8, 1);
        } else if (this.attacking) {
            this.sheet.play(4 + this.direction, 1);
        } else if (this.stepX != 0 || this.stepY != 0) {
            this.sheet.play(this.direction, -1);
        } else {
            this.sheet.restartAction(this.direction);
        }
    }

    public void face(int direction) {
        this.direction = direction;
    }

    /**
     * Hit by source; dx, dy is the push. Only the hero and monsters react.
     */
    public void react(int dx, int dy, Actor source) {
    }

    /**
     * Starts a push of dx, dy pixels, 5 a frame; it ends any step. When it ends, the object
     * steps onto the tile its body is on.
     */
    void knock(int dx, int dy) {
        this.stepX = this.stepY = 0;
        this.knockX = dx;
        this.knockY = dy;
        if (dx != 0 || dy != 0) {
            this.state = 2;
            this.busy = true;
        }
    }

    /**
     * A floating number over this object: variant 0 damage, 2 HP, 3 MP.
     */
    void number(int value, int variant) {
        Effect e = new Effect(null, null, null);
        e.setup(1, value, this.posX, this.posY - 12, variant, null);
        this.map.addEffect(e);
    }

    /**
     * Stops any step, push or attack, as when the hero enters a map.
     */
    public void reset() {
        this.stepX = this.stepY = this.knockX = this.knockY = 0;
        this.attackTimer = 0;
        this.attacking = false;
        this.busy = false;
        if (this.state == 2) {
            this.state = 0;
        }
    }

    public void moveTo(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    void paint(Graphics g, int cameraX, int cameraY) {
        if (this.visible && this.sheet != null) {
            this.sheet.draw(g, this.posX - cameraX, this.posY - cameraY);
        }
    }
}
