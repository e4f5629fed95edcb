/**
 * Stand-in for the portal's UserLocalService: a directory of the users the
 * host adds, with each company's default (guest) user.
 */

package as.asac.newsletter.host;

import com.liferay.portal.kernel.exception.NoSuchUserException;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.model.impl.UserImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserLocalServiceStandIn {

	public User addUser(User user) {
		// Only stores the user in memory by ID; the portal's addUser persists it and updates the
		// search index.
		_users.put(user.getUserId(), user);

		return user;
	}

	public User createUser(long userId) {
		User user = new UserImpl();

		user.setNew(true);
		user.setUserId(userId);

		return user;
	}

	public User fetchGuestUser(long companyId) {
		for (User user : _users.values()) {
			if ((user.getCompanyId() == companyId) && user.isGuestUser()) {
				return user;
			}
		}

		return null;
	}

	public User getDefaultUser(long companyId) throws NoSuchUserException {
		User user = fetchGuestUser(companyId);

		if (user == null) {
			throw new NoSuchUserException(
				"No default user exists for company " + companyId);
		}

		return user;
	}

	public User getUser(long userId) throws NoSuchUserException {
		User user = _users.get(userId);

		if (user == null) {
			throw new NoSuchUserException(
				"No user exists with the primary key " + userId);
		}

		return user;
	}

	private final Map<Long, User> _users = new ConcurrentHashMap<>();

}
