package b.a.a;

/**
 * Stand-in for the JS bridge library's callback type: a handle on a page function that the
 * host may call back later. The app only names it.
 */
public interface c_2 {
}
