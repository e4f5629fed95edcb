/**
 * Stand-in for the portal's entity cache: each model is kept as its cache
 * model, written out and read back as a clustered cache would, and handed back
 * as a new entity model.
 */

package as.asac.newsletter.host;

import com.liferay.portal.kernel.model.BaseModel;
import com.liferay.portal.kernel.model.CacheModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EntityCacheStandIn {

	public Serializable getResult(Class<?> clazz, Serializable primaryKey)
		throws ClassNotFoundException, IOException {

		Object result = _results.get(_getKey(clazz, primaryKey));

		if (!(result instanceof byte[])) {
			return (Serializable)result;
		}

		ObjectInputStream objectInputStream = new ObjectInputStream(
			new ByteArrayInputStream((byte[])result));

		CacheModel<?> cacheModel =
			(CacheModel<?>)objectInputStream.readObject();

		return (Serializable)cacheModel.toEntityModel();
	}

	/**
	 * The quiet and updateFinderCache flags are ignored here, while the portal's cache puts
	 * quietly when asked and refreshes its finder cache from the entity.
	 */
	public void putResult(
			Class<?> clazz, BaseModel<?> baseModel, boolean quiet,
			boolean updateFinderCache)
		throws IOException {

		ByteArrayOutputStream byteArrayOutputStream =
			new ByteArrayOutputStream();

		try (ObjectOutputStream objectOutputStream = new ObjectOutputStream(
				byteArrayOutputStream)) {

			objectOutputStream.writeObject(baseModel.toCacheModel());
		}

		_results.put(
			_getKey(clazz, baseModel.getPrimaryKeyObj()),
			byteArrayOutputStream.toByteArray());
	}

	public void putResult(
		Class<?> clazz, Serializable primaryKey, Serializable result) {

		_results.put(_getKey(clazz, primaryKey), result);
	}

	public void removeResult(Class<?> clazz, BaseModel<?> baseModel) {
		_results.remove(_getKey(clazz, baseModel.getPrimaryKeyObj()));
	}

	private String _getKey(Class<?> clazz, Serializable primaryKey) {
		return clazz.getName() + "#" + primaryKey;
	}

	private final Map<String, Object> _results = new ConcurrentHashMap<>();

}
