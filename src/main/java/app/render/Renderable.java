package app.render;

/**
 * The state a render thread draws.
 */
public interface Renderable {
}
