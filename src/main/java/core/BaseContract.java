package core;

/**
 * Base of the app's contracts; it declares no members.
 */
public interface BaseContract {}
