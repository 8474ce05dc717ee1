package mtg.pwc.utils.fragments.listeners;

/**
 * Told of a swipe: direction 1 is right, 2 is left; speed in density independent pixels.
 */
public interface ISwipeListener {
    void onSwipeDetected(int direction, float speed);
}
