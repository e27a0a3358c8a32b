package beach;

/**
 * Holds the state of one actor: the player or an item on the beach.
 */
final class KeyBindings
{
    /**
     * What the actor is (0 for an empty item slot, else 20 plus the item's type), whether a wave
     * has it (0 no, 1 while a wave carries it, 2 from that wave's end until the next one draws
     * back past it), and its position.
     */
    int type, swept, x, y;

    /** The image of the actor, or the first image of the player's pose. */
    int sprite;

    /** The number of images in the player's pose, and the one shown now. */
    int frames, frame;
}
