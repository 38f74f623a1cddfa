/*
 * An empty package-private class with no fields or methods.
 */
package mensagens.amor.carinho.swipeposts;

class ExoPlayerItem {}
