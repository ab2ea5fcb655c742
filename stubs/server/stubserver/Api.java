package stubserver;

import java.util.Arrays;
import java.util.List;

/** A group of endpoints of the stand-in; each registers its routes with StubServer.route. */
public interface Api {

	void register();

	List<Api> ALL = Arrays.asList(new AuthApi(), new HomeApi(), new CategoryApi(), new CartApi(), new ShopApi(),
			new OrderApi(), new AccountApi(), new PostApi(), new UpdateApi());
}
