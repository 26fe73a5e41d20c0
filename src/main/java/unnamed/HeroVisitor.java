package unnamed;

/**
 * SKELETON.
 */
public interface HeroVisitor {
    void visit(Actor hero);
}
