package unnamed;

/**
 * SKELETON: the hero.
 */
public class Hero extends Actor {
    public boolean showLevelUp;

    public Hero(int index, SpriteSheet sprite, ActionMenu menu, SaveSlots map) {
        this.stats = GameConfig.playerStats;
    }
}
