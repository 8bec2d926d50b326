package unnamed;

/**
 * Listener combining {@link SizeListener} and {@link StateListener}.
 */
public interface CombinedListener extends SizeListener, StateListener {}
