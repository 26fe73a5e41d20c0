package unnamed;

import java.util.Vector;

/**
 * SKELETON: an object on the map.
 */
public class Actor {
    public int typeId;
    public int posX;
    public int posY;
    public Actor next;
    public Actor prev;
    public boolean visible;
    public int state;
    public PlayerStats stats;
    public boolean busy;
    public boolean cameraFollow;
    public int stepX;
    public int stepY;
    public boolean attacking;
    public String caption;
    public int direction;
    public Vector path;
    public Vector pathNodes;

    public void setBehavior(int behavior) {
    }

    public void setLeader(Actor leader) {
    }

    public boolean canAct() {
        return true;
    }

    public boolean isLocked() {
        return false;
    }

    public void moveUp(SaveSlots map, boolean walk) {
    }

    public void moveDown(SaveSlots map, boolean walk) {
    }

    public void moveLeft(SaveSlots map, boolean walk) {
    }

    public void moveRight(SaveSlots map, boolean walk) {
    }

    public boolean isFacing(Actor other) {
        return false;
    }

    public boolean isAdjacent(Actor other) {
        return false;
    }

    public void interact() {
    }

    public void castSkill(int slot) {
    }

    public boolean collides(Actor other, int box, int otherBox) {
        return false;
    }

    public void update(SaveSlots map) {
    }

    public void face(int direction) {
    }

    public void react(int dx, int dy, Actor source) {
    }

    public boolean isNear(Actor other) {
        return false;
    }

    public void reset() {
    }

    public void moveTo(int x, int y) {
        this.posX = x;
        this.posY = y;
    }
}
