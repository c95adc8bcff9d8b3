package app.render;

/**
 * Draws a sprite at the position of the actor that owns this component.
 */
public final class TextureSprite extends Animator {

	/**Renderer the sprite is queued on.*/
	public final SpriteRenderer renderer;

	/**Sprite drawn at the actor.*/
	public final TileSprite sprite;

	/**
	 * @param r Renderer the sprite is queued on.
	 * @param s Sprite drawn at the actor.
	 */
	public TextureSprite(final SpriteRenderer r, final TileSprite s) {
		renderer = r;
		sprite = s;
	}

	@Override
	public final void advance(final float timeStep, final Actor out) {
		sprite.x = out.x;
		sprite.y = out.y;
		renderer.addSprite(sprite);
	}
}
