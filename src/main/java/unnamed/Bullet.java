package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A bullet: the hero's (owner 0: kind 0 sword wave, 1 fireball, 2 thunder strike standing on a
 * monster) or a monster's (owner 1). It flies at angle (degrees clockwise from up) speed pixels a
 * frame until its timer runs out or it meets a blocking tile; box 1, its body, hits.
 */
public class Bullet extends Actor {
    public boolean consumed;
    public int owner;
    public int angle;
    public int kind;
    private int timer = 24;

    public Bullet(int owner, int kind, int angle, int speed, int power, int x, int y) {
        this.typeId = OTHER;
        this.solid = false;
        this.owner = owner;
        this.kind = kind;
        this.angle = angle;
        this.speed = speed;
        this.power = power;
        moveTo(x, y);
        if (kind == 2) {
            this.timer = 6;
        }
    }

    public void update(SaveSlots map) {
        int i = (this.angle + 360) % 360 / 5;
        moveTo(this.posX + this.speed * Trig.tableX[i] / 1000, this.posY - this.speed * Trig.tableY[i] / 1000);
        if (--this.timer <= 0 || map.blockedAt(this.posX, this.posY)) {
            this.visible = false;
        }
    }

    Rect box(int n) {
        return n == 1 ? (this.visible ? new Rect(this.posX - 6, this.posY - 6, 12, 12) : null) : super.box(n);
    }

    public boolean isOnScreen(int cameraX, int cameraY, int w, int h) {
        return this.posX > cameraX - 16 && this.posX < cameraX + w + 16 && this.posY > cameraY - 16 && this.posY < cameraY + h + 16;
    }

    /**
     * The bullet stays for frames more.
     */
    public void setTimer(int frames) {
        this.timer = frames;
    }

    void paint(Graphics g, int cameraX, int cameraY) {
        if (!this.visible) {
            return;
        }
        int x = this.posX - cameraX, y = this.posY - cameraY;
        if (this.kind == 2) {
            g.setColor(0xffff80);
            g.drawLine(x - 4, y - 60, x + 4, y - 30);
            g.drawLine(x + 4, y - 30, x - 2, y);
            return;
        }
        g.setColor(this.owner == 1 ? 0xff4040 : this.kind == 1 ? 0xff9020 : 0xa0e0ff);
        g.fillArc(x - 5, y - 5, 10, 10, 0, 360);
    }
}
