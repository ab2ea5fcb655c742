package stubserver;

/** Endpoints of the stand-in (filled in by the issue that needs them). */
public class CartApi implements Api {

	@Override
	public void register() {
	}
}
