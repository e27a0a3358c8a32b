package beach;

/**
 * Holds key codes used by the game.
 */
final class KeyBindings
{
    /**
     * Key codes for movement, fire and both soft keys.
     */
    int keyLeft, keyRight, keyUp, keyDown;

    int keyFire;

    int keySoftLeft, keySoftRight;
}
