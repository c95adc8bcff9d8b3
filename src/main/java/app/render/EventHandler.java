package app.render;

/**
 * The root controller; the render thread updates it once a frame.
 */
public final class EventHandler extends Controller {

	/**Set when the view gains window focus.*/
	public boolean focusGained;
}
