package unnamed;

/**
 * Receives each hero in turn from MapScene.forEachHero; a map takes the heroes in this way.
 */
public interface HeroVisitor {
    void visit(Actor hero);
}
