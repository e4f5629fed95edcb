/**
 * Stand-in for the portal's service proxies: a portal interface answered by a
 * small object that holds only the members the module calls, and the
 * transaction around each service call that the portal's AOP opens.
 */

package as.asac.newsletter.host;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.hibernate.SessionFactory;
import org.hibernate.Transaction;

public class StandInProxy {

	public static <T> T standIn(Class<T> interfaceClass, Object standIn) {
		return interfaceClass.cast(
			Proxy.newProxyInstance(
				interfaceClass.getClassLoader(),
				new Class<?>[] {interfaceClass},
				(proxy, method, arguments) -> {
					if (method.getDeclaringClass() == Object.class) {
						return _invoke(standIn, method, arguments);
					}

					Method standInMethod;

					try {
						standInMethod = standIn.getClass().getMethod(
							method.getName(), method.getParameterTypes());
					}
					catch (NoSuchMethodException noSuchMethodException) {
						throw new UnsupportedOperationException(
							interfaceClass.getName() + "." + method.getName() +
								" is not called by this module");
					}

					return _invoke(standIn, standInMethod, arguments);
				}));
	}

	public static Object transactional(
		Object target, Class<?>[] interfaceClasses,
		SessionFactory sessionFactory) {

		InvocationHandler invocationHandler = (proxy, method, arguments) -> {
			Transaction transaction =
				sessionFactory.getCurrentSession().getTransaction();

			// An active transaction is always joined here; the portal's transaction advice instead
			// follows each method's declared propagation.
			if (transaction.isActive()) {
				return _invoke(target, method, arguments);
			}

			transaction.begin();

			try {
				Object result = _invoke(target, method, arguments);

				transaction.commit();

				return result;
			}
			catch (Throwable throwable) {
				if (transaction.isActive()) {
					transaction.rollback();
				}

				throw throwable;
			}
		};

		return Proxy.newProxyInstance(
			target.getClass().getClassLoader(), interfaceClasses,
			invocationHandler);
	}

	private static Object _invoke(
			Object target, Method method, Object[] arguments)
		throws Throwable {

		try {
			return method.invoke(target, arguments);
		}
		catch (InvocationTargetException invocationTargetException) {
			throw invocationTargetException.getCause();
		}
	}

}
