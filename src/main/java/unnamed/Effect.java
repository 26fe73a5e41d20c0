package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A short-lived sight on the map. setup's type 1 is a floating number (variant 0 damage in red,
 * 2 HP in green, 3 MP in blue) that rises for 16 frames; type 2 plays its sprite sheet once; type
 * 20 loops its sprite for 20 frames while it moves by setMotion. Sprite names are resource names
 * without the leading "/".
 */
public class Effect extends Actor {
    private static final int[] COLORS = {0xff3030, 0xffffff, 0x40ff40, 0x60a0ff};
    public boolean expired;
    private final Actor owner;
    private int type;
    private int value;
    private int variant;
    private int life;
    private int rise;
    private int drift;

    /**
     * owner, when given, carries the effect with it; sprite, when given, is its sheet; target is
     * not used.
     */
    public Effect(Actor owner, Actor target, SpriteSheet sprite) {
        this.typeId = OTHER;
        this.solid = false;
        this.owner = owner;
        this.sheet = sprite;
    }

    public void setup(int type, int value, int x, int y, int variant, String sprite) {
        this.type = type;
        this.value = value;
        this.variant = variant;
        this.life = type == 1 ? 16 : type;
        moveTo(x, y);
        if (sprite != null) {
            this.sheet = new SpriteSheet("/" + sprite);
        }
    }

    /**
     * Pixels a frame up and to the right.
     */
    public void setMotion(int rise, int drift) {
        this.rise = rise;
        this.drift = drift;
    }

    /**
     * The map scene ticks effects.
     */
    public void update(SaveSlots map) {
    }

    public void tick() {
        if (this.owner != null) {
            moveTo(this.owner.posX, this.owner.posY);
        }
        if (this.type == 1) {
            this.posY--;
        } else {
            moveTo(this.posX + this.drift, this.posY - this.rise);
            this.sheet.play(0, this.type == 2 ? 1 : -1);
        }
        this.expired = this.type == 2 ? this.sheet.isActionDone() : --this.life <= 0;
    }

    public boolean isOnScreen(int cameraX, int cameraY, int w, int h) {
        return this.posX > cameraX - 32 && this.posX < cameraX + w + 32 && this.posY > cameraY - 32 && this.posY < cameraY + h + 32;
    }

    void paint(Graphics g, int cameraX, int cameraY) {
        if (this.type == 1) {
            g.setFont(GameConfig.smallFont);
            TextRenderer.drawOutlined(g, (this.variant == 0 ? "-" : "+") + this.value, this.posX - cameraX, this.posY - cameraY,
                    Graphics.BOTTOM | Graphics.HCENTER, 0, COLORS[this.variant]);
        } else {
            super.paint(g, cameraX, cameraY);
        }
    }

    public void release() {
        if (this.sheet != null) {
            this.sheet.release();
            this.sheet = null;
        }
    }
}
