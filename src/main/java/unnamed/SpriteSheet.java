package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite sheet read from a text resource. Its lines are:
 * <pre>
 * image /path.png                     images, numbered from 0
 * frame n                             starts frame n
 * piece image sx sy w h dx dy         a region of an image drawn at (dx, dy) from the anchor
 * rect x y w h                        a layout box of the frame
 * action n frame frame ...            action n shows these frames, one per step
 * </pre>
 * An action steps once per play call. It is done once it has shown its last frame; an action
 * played once then holds that frame, a looping one starts over.
 */
public final class SpriteSheet {
    private Image[] images;
    private Frame[] frames;
    private int[][] actions;
    private int action = -1;
    private int step;
    private int loops;
    private boolean done;

    /**
     * Replaces previous, which is released first.
     */
    public SpriteSheet(SpriteSheet previous, String path) {
        this(path);
        if (previous != null) {
            previous.release();
        }
    }

    public SpriteSheet(String path) {
        Vector paths = new Vector();
        Vector frames = new Vector();
        Vector actions = new Vector();
        Frame frame = null;
        try {
            String[] lines = ResourceUtil.readLines(path);
            this.images = new Image[lines.length];
            for (int i = 0; i < lines.length; i++) {
                String[] t = ResourceUtil.words(lines[i]);
                if (t.length == 0) {
                    continue;
                }
                if (t[0].equals("image")) {
                    this.images[paths.size()] = ResourceUtil.loadImage(t[1]);
                    paths.addElement(t[1]);
                } else if (t[0].equals("frame")) {
                    frame = new Frame(this.images);
                    int n = Integer.parseInt(t[1]);
                    if (frames.size() <= n) {
                        frames.setSize(n + 1);
                    }
                    frames.setElementAt(frame, n);
                } else if (t[0].equals("piece")) {
                    frame.pieces.addElement(numbers(t));
                } else if (t[0].equals("rect")) {
                    int[] r = numbers(t);
                    frame.boxes.addElement(new Rect(r[0], r[1], r[2], r[3]));
                } else if (t[0].equals("action")) {
                    int[] a = numbers(t);
                    int[] shown = new int[a.length - 1];
                    System.arraycopy(a, 1, shown, 0, shown.length);
                    if (actions.size() <= a[0]) {
                        actions.setSize(a[0] + 1);
                    }
                    actions.setElementAt(shown, a[0]);
                }
            }
        } catch (IOException e) {
            System.out.println("missing sprite sheet " + path);
        }
        this.frames = new Frame[frames.size()];
        frames.copyInto(this.frames);
        this.actions = new int[actions.size()][];
        actions.copyInto(this.actions);
    }

    private static int[] numbers(String[] t) {
        int[] n = new int[t.length - 1];
        for (int i = 1; i < t.length; i++) {
            n[i - 1] = Integer.parseInt(t[i]);
        }
        return n;
    }

    public Frame getSprite(int n) {
        return this.frames[n];
    }

    /**
     * Selects an action, or steps it when it is already selected. loops is 1 to play it once or
     * -1 to repeat it.
     */
    public void play(int action, int loops) {
        if (action != this.action) {
            this.action = action;
            this.loops = loops;
            this.step = 0;
            this.done = false;
            return;
        }
        if (++this.step >= this.actions[action].length) {
            this.done = true;
            this.step = this.loops == 1 ? this.step - 1 : 0;
        }
    }

    public void restartAction(int action) {
        this.action = action;
        this.step = 0;
        this.done = false;
    }

    public boolean isActionDone() {
        return this.done;
    }

    /**
     * Draws the current frame of the current action.
     */
    public void draw(Graphics g, int x, int y) {
        if (this.action >= 0) {
            this.frames[this.actions[this.action][this.step]].draw(g, x, y);
        }
    }

    public void release() {
        this.images = null;
        this.frames = null;
        this.actions = null;
    }
}
