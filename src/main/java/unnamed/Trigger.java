package unnamed;

/**
 * An area of the map (in map pixels) that runs a command when the hero walks into it: another
 * map, weather, auto-play, a menu page. A trigger marked once runs once a game (its flag goes
 * into GameConfig.eventFlags).
 */
public class Trigger {
    public Rect area;
    private final String[] command;
    private final String flag;
    /**
     * The hero was inside last time; it starts true so that a hero who starts inside must
     * leave first.
     */
    private boolean inside = true;

    /**
     * flag is null for a trigger that runs each time.
     */
    public Trigger(Rect area, String flag, String[] command) {
        this.area = area;
        this.flag = flag;
        this.command = command;
    }

    /**
     * Runs the command when the hero has just come in; true if it ran.
     */
    public boolean check(MapScene scene) {
        Actor hero = scene.getMainHero();
        boolean in = hero.posX >= this.area.x && hero.posX < this.area.x + this.area.w && hero.posY >= this.area.y
                && hero.posY < this.area.y + this.area.h;
        boolean entered = in && !this.inside;
        this.inside = in;
        if (!entered || this.flag != null && GameConfig.eventFlags.containsKey(this.flag)) {
            return false;
        }
        if (this.flag != null) {
            GameConfig.eventFlags.put(this.flag, Boolean.TRUE);
        }
        scene.map.run(this.command, 0);
        return true;
    }
}
