/**
 * Stand-in for the Liferay Portal that hosts this module: it sets up the
 * kernel, an embedded HSQLDB database with the module's tables, Hibernate
 * through the portal's own adapter, the portal services the module calls, and
 * then activates the module's components as the portal's OSGi container
 * would: references injected, each service wrapped in a transactional proxy
 * and registered in the service registry.
 */

package as.asac.newsletter.host;

import com.liferay.asset.kernel.model.AssetCategory;
import com.liferay.asset.kernel.service.AssetCategoryLocalService;
import com.liferay.asset.kernel.service.AssetCategoryLocalServiceUtil;
import com.liferay.asset.kernel.service.AssetEntryLocalService;
import com.liferay.asset.kernel.service.AssetEntryLocalServiceUtil;
import com.liferay.counter.kernel.service.CounterLocalService;
import com.liferay.counter.kernel.service.CounterLocalServiceUtil;
import com.liferay.petra.executor.PortalExecutorManager;
import com.liferay.petra.string.StringBundler;
import com.liferay.portal.aop.AopService;
import com.liferay.portal.bean.BeanPropertiesImpl;
import com.liferay.portal.configuration.ConfigurationFactoryImpl;
import com.liferay.portal.dao.db.DBManagerImpl;
import com.liferay.portal.dao.db.HypersonicDBFactory;
import com.liferay.portal.dao.orm.hibernate.DynamicQueryFactoryImpl;
import com.liferay.portal.dao.orm.hibernate.HSQLDialect;
import com.liferay.portal.dao.orm.hibernate.OrderFactoryImpl;
import com.liferay.portal.dao.orm.hibernate.ProjectionFactoryImpl;
import com.liferay.portal.dao.orm.hibernate.PropertyFactoryImpl;
import com.liferay.portal.dao.orm.hibernate.RestrictionsFactoryImpl;
import com.liferay.portal.dao.orm.hibernate.SessionFactoryImpl;
import com.liferay.portal.kernel.bean.BeanPropertiesUtil;
import com.liferay.portal.kernel.configuration.Configuration;
import com.liferay.portal.kernel.configuration.ConfigurationFactoryUtil;
import com.liferay.portal.kernel.dao.db.DB;
import com.liferay.portal.kernel.dao.db.DBManagerUtil;
import com.liferay.portal.kernel.dao.jdbc.CurrentConnectionUtil;
import com.liferay.portal.kernel.dao.orm.DynamicQueryFactoryUtil;
import com.liferay.portal.kernel.dao.orm.EntityCache;
import com.liferay.portal.kernel.dao.orm.FinderCache;
import com.liferay.portal.kernel.dao.orm.OrderFactoryUtil;
import com.liferay.portal.kernel.dao.orm.ProjectionFactoryUtil;
import com.liferay.portal.kernel.dao.orm.PropertyFactoryUtil;
import com.liferay.portal.kernel.dao.orm.RestrictionsFactoryUtil;
import com.liferay.portal.kernel.language.Language;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.model.UserConstants;
import com.liferay.portal.kernel.module.util.SystemBundleUtil;
import com.liferay.portal.kernel.search.IndexerRegistry;
import com.liferay.portal.kernel.security.xml.SecureXMLFactoryProviderUtil;
import com.liferay.portal.kernel.service.ClassNameLocalService;
import com.liferay.portal.kernel.service.ClassNameLocalServiceUtil;
import com.liferay.portal.kernel.service.ResourceLocalService;
import com.liferay.portal.kernel.service.UserLocalService;
import com.liferay.portal.kernel.service.UserLocalServiceUtil;
import com.liferay.portal.kernel.service.persistence.impl.BasePersistenceImpl;
import com.liferay.portal.kernel.util.InfrastructureUtil;
import com.liferay.portal.kernel.util.LocalizationUtil;
import com.liferay.portal.kernel.util.Portal;
import com.liferay.portal.kernel.util.PortalClassLoaderUtil;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.PropsUtil;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.security.xml.SecureXMLFactoryProviderImpl;
import com.liferay.portal.spring.hibernate.GlobalEventListenerIntegrator;
import com.liferay.portal.util.LocalizationImpl;
import com.liferay.portal.util.PropsImpl;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import java.nio.charset.StandardCharsets;

import java.sql.Connection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.boot.MetadataSources;
import org.hibernate.boot.registry.BootstrapServiceRegistryBuilder;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.cfg.AvailableSettings;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.hql.internal.classic.ClassicQueryTranslatorFactory;

import org.hsqldb.jdbc.JDBCDataSource;

import org.osgi.framework.BundleContext;

public class NewsletterHost {

	public static synchronized void start() throws Exception {
		if (_started) {
			return;
		}

		ClassLoader classLoader = NewsletterHost.class.getClassLoader();

		PortalClassLoaderUtil.setClassLoader(classLoader);
		PropsUtil.setProps(new PropsImpl());
		ConfigurationFactoryUtil.setConfigurationFactory(
			new ConfigurationFactoryImpl());

		new BeanPropertiesUtil().setBeanProperties(new BeanPropertiesImpl());
		new DynamicQueryFactoryUtil().setDynamicQueryFactory(
			new DynamicQueryFactoryImpl());
		new OrderFactoryUtil().setOrderFactory(new OrderFactoryImpl());
		new ProjectionFactoryUtil().setProjectionFactory(
			new ProjectionFactoryImpl());
		new PropertyFactoryUtil().setPropertyFactory(new PropertyFactoryImpl());
		new RestrictionsFactoryUtil().setRestrictionsFactory(
			new RestrictionsFactoryImpl());
		new SecureXMLFactoryProviderUtil().setSecureXMLFactoryProvider(
			new SecureXMLFactoryProviderImpl());
		new LocalizationUtil().setLocalization(new LocalizationImpl());
		new LanguageUtil().setLanguage(
			StandInProxy.standIn(Language.class, new LanguageStandIn()));

		JDBCDataSource dataSource = new JDBCDataSource();

		// The database lives only in this JVM's memory, so each run starts empty and nothing
		// outlasts the process, unlike the portal's configured database.
		dataSource.setUrl("jdbc:hsqldb:mem:newsletter");
		dataSource.setUser("sa");

		InfrastructureUtil.setDataSource(dataSource);

		DBManagerImpl dbManagerImpl = new DBManagerImpl();

		HypersonicDBFactory hypersonicDBFactory = new HypersonicDBFactory();

		DB db = hypersonicDBFactory.create(2, 7);

		dbManagerImpl.setDB(db);

		DBManagerUtil.setDBManager(dbManagerImpl);

		String portalTables = StringUtil.read(
			classLoader,
			"com/liferay/portal/tools/sql/dependencies/portal-tables.sql");

		try (Connection connection = dataSource.getConnection()) {
			// Of the portal's own tables only AssetCategory is created beside the module's tables,
			// where the portal would create all of them; the user, asset entry, class name and
			// counter services below keep their data in memory instead.
			db.runSQLTemplateString(
				connection,
				_find(portalTables, "create table AssetCategory \\(.*?\\);") +
					StringUtil.read(classLoader, "META-INF/sql/tables.sql"),
				true);
			db.runSQLTemplateString(
				connection,
				StringUtil.read(classLoader, "META-INF/sql/indexes.sql"), true);
		}

		String moduleHbm = StringUtil.read(
			classLoader, "META-INF/module-hbm.xml");
		String portalHbm = StringUtil.read(
			classLoader, "META-INF/portal-hbm.xml");

		StandardServiceRegistryBuilder standardServiceRegistryBuilder =
			new StandardServiceRegistryBuilder(
				new BootstrapServiceRegistryBuilder().applyIntegrator(
					new GlobalEventListenerIntegrator()
				).build());

		standardServiceRegistryBuilder.applySetting(
			AvailableSettings.CURRENT_SESSION_CONTEXT_CLASS, "thread");
		standardServiceRegistryBuilder.applySetting(
			AvailableSettings.DATASOURCE, dataSource);
		standardServiceRegistryBuilder.applySetting(
			AvailableSettings.DIALECT, HSQLDialect.class.getName());
		standardServiceRegistryBuilder.applySetting(
			AvailableSettings.JDBC_TYLE_PARAMS_ZERO_BASE, "true");
		standardServiceRegistryBuilder.applySetting(
			AvailableSettings.QUERY_TRANSLATOR,
			ClassicQueryTranslatorFactory.class.getName());
		standardServiceRegistryBuilder.applySetting(
			AvailableSettings.STATEMENT_BATCH_SIZE, "0");

		MetadataSources metadataSources = new MetadataSources(
			standardServiceRegistryBuilder.build());

		metadataSources.addInputStream(_toInputStream(moduleHbm));

		// Only the AssetCategory mapping is taken from portal-hbm.xml, wrapped in that file's own
		// opening element and a closing tag, so Hibernate maps just that one portal model beside
		// the module's.
		String assetCategoryHbm = StringBundler.concat(
			_find(portalHbm, "^.*?<hibernate-mapping[^>]*>"),
			_find(portalHbm, "<import [^>]*AssetCategory\" />"),
			_find(portalHbm, "<class [^>]*AssetCategoryImpl.*?</class>"),
			"</hibernate-mapping>");

		metadataSources.addInputStream(_toInputStream(assetCategoryHbm));

		SessionFactoryImplementor sessionFactoryImplementor =
			(SessionFactoryImplementor)metadataSources.buildMetadata(
			).buildSessionFactory();

		SessionFactoryImpl sessionFactoryImpl = new SessionFactoryImpl();

		sessionFactoryImpl.setSessionFactoryClassLoader(classLoader);
		sessionFactoryImpl.setSessionFactoryImplementor(
			sessionFactoryImplementor);

		new CurrentConnectionUtil().setCurrentConnection(
			currentDataSource -> {
				SessionImplementor sessionImplementor =
					(SessionImplementor)
						sessionFactoryImplementor.getCurrentSession();

				Transaction transaction = sessionImplementor.getTransaction();

				if (transaction.isActive()) {
					return sessionImplementor.connection();
				}

				return null;
			});

		Map<Class<?>, Object> services = new HashMap<>();

		services.put(
			Configuration.class,
			ConfigurationFactoryUtil.getConfiguration(classLoader, "service"));
		services.put(DataSource.class, dataSource);
		services.put(
			com.liferay.portal.kernel.dao.orm.SessionFactory.class,
			sessionFactoryImpl);
		services.put(
			EntityCache.class,
			StandInProxy.standIn(EntityCache.class, new EntityCacheStandIn()));
		services.put(
			FinderCache.class,
			StandInProxy.standIn(FinderCache.class, new FinderCacheStandIn()));

		CounterLocalServiceStandIn counterLocalServiceStandIn =
			new CounterLocalServiceStandIn();
		ClassNameLocalServiceStandIn classNameLocalServiceStandIn =
			new ClassNameLocalServiceStandIn();

		BasePersistenceImpl<AssetCategory> assetCategoryPersistence =
			new BasePersistenceImpl<>();

		assetCategoryPersistence.setDataSource(dataSource);
		assetCategoryPersistence.setSessionFactory(sessionFactoryImpl);

		CounterLocalServiceUtil.setService(
			_putService(
				services, CounterLocalService.class,
				counterLocalServiceStandIn));
		ClassNameLocalServiceUtil.setService(
			_putService(
				services, ClassNameLocalService.class,
				classNameLocalServiceStandIn));
		UserLocalServiceUtil.setService(
			_putService(
				services, UserLocalService.class,
				new UserLocalServiceStandIn()));
		AssetEntryLocalServiceUtil.setService(
			_putService(
				services, AssetEntryLocalService.class,
				new AssetEntryLocalServiceStandIn(
					counterLocalServiceStandIn, classNameLocalServiceStandIn)));
		AssetCategoryLocalService assetCategoryLocalService =
			(AssetCategoryLocalService)StandInProxy.transactional(
				StandInProxy.standIn(
					AssetCategoryLocalService.class,
					new AssetCategoryLocalServiceStandIn(
						counterLocalServiceStandIn, assetCategoryPersistence)),
				new Class<?>[] {AssetCategoryLocalService.class},
				sessionFactoryImplementor);

		services.put(
			AssetCategoryLocalService.class, assetCategoryLocalService);

		AssetCategoryLocalServiceUtil.setService(assetCategoryLocalService);

		_putService(services, ResourceLocalService.class, new Object());

		new PortalUtil().setPortal(
			StandInProxy.standIn(Portal.class, classNameLocalServiceStandIn));

		BundleContext bundleContext = SystemBundleUtil.getBundleContext();

		bundleContext.registerService(
			IndexerRegistry.class,
			StandInProxy.standIn(
				IndexerRegistry.class, new IndexerRegistryStandIn()),
			null);
		bundleContext.registerService(
			PortalExecutorManager.class,
			StandInProxy.standIn(
				PortalExecutorManager.class,
				new PortalExecutorManagerStandIn()),
			null);

		_activate(
			moduleHbm, services, bundleContext, sessionFactoryImplementor);

		_started = true;
	}

	public static void addCompany(long companyId) throws Exception {
		// Unlike the portal's company creation, this makes no company record, group or roles; it
		// only adds the guest user named default under the company id.
		_addUser(companyId, "default", UserConstants.TYPE_GUEST);
	}

	public static User addUser(long companyId, String screenName)
		throws Exception {

		return _addUser(companyId, screenName, UserConstants.TYPE_REGULAR);
	}

	private static void _activate(
			String moduleHbm, Map<Class<?>, Object> services,
			BundleContext bundleContext, SessionFactory sessionFactory)
		throws Exception {

		List<Object> persistences = new ArrayList<>();
		List<AopService> aopServices = new ArrayList<>();

		Matcher matcher = _modelImplPattern.matcher(moduleHbm);

		while (matcher.find()) {
			String packageName = matcher.group(1);
			String modelName = matcher.group(2);

			Class<?> persistenceClass = Class.forName(
				packageName + ".service.persistence.impl." + modelName +
					"PersistenceImpl");

			Object persistence = persistenceClass.newInstance();

			services.put(persistenceClass.getInterfaces()[0], persistence);

			persistences.add(persistence);

			Class<?> serviceClass = Class.forName(
				packageName + ".service.impl." + modelName +
					"LocalServiceImpl");

			AopService aopService = (AopService)serviceClass.newInstance();

			Class<?>[] aopInterfaces = aopService.getAopInterfaces();

			services.put(
				aopInterfaces[0],
				StandInProxy.transactional(
					aopService, aopInterfaces, sessionFactory));

			aopServices.add(aopService);
		}

		// Persistences are activated only through a public no-argument activate method, and
		// nothing here ever deactivates them, unlike the portal's container.
		for (Object persistence : persistences) {
			_inject(persistence, services);

			Method method = persistence.getClass().getMethod("activate");

			method.invoke(persistence);
		}

		// Unlike persistences, services get no activate call here, so an activate method on a
		// local service implementation is never run.
		for (AopService aopService : aopServices) {
			_inject(aopService, services);

			Class<?>[] aopInterfaces = aopService.getAopInterfaces();

			Object aopProxy = services.get(aopInterfaces[0]);

			aopService.setAopProxy(aopProxy);

			String[] classNames = new String[aopInterfaces.length];

			for (int i = 0; i < aopInterfaces.length; i++) {
				classNames[i] = aopInterfaces[i].getName();
			}

			// The proxy is registered with no service properties, so a lookup that filters on the
			// properties the portal would give the component will not find it.
			bundleContext.registerService(classNames, aopProxy, null);
		}
	}

	private static User _addUser(long companyId, String screenName, int type)
		throws Exception {

		start();

		User user = UserLocalServiceUtil.createUser(
			CounterLocalServiceUtil.increment(User.class.getName()));

		user.setCompanyId(companyId);
		user.setScreenName(screenName);
		user.setLanguageId("en_US");
		user.setType(type);

		return UserLocalServiceUtil.addUser(user);
	}

	private static String _find(String text, String regex) {
		Pattern pattern = Pattern.compile(regex, Pattern.DOTALL);

		Matcher matcher = pattern.matcher(text);

		if (!matcher.find()) {
			throw new IllegalStateException("Unable to find " + regex);
		}

		return matcher.group();
	}

	/**
	 * Unlike Declarative Services, references are matched by the exact declared type of a field or
	 * setter against the map, with no target filters, cardinality or policy; a field is filled
	 * only while it is still null, and every public one-argument setter whose parameter type is a
	 * key is called, whatever it sets.
	 */
	private static void _inject(
			Object component, Map<Class<?>, Object> services)
		throws Exception {

		for (Class<?> clazz = component.getClass(); clazz != Object.class;
			 clazz = clazz.getSuperclass()) {

			for (Field field : clazz.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers()) &&
					services.containsKey(field.getType())) {

					field.setAccessible(true);

					if (field.get(component) == null) {
						field.set(component, services.get(field.getType()));
					}
				}
			}
		}

		for (Method method : component.getClass().getMethods()) {
			if (method.getName().startsWith("set") &&
				(method.getParameterCount() == 1) &&
				services.containsKey(method.getParameterTypes()[0])) {

				method.invoke(
					component, services.get(method.getParameterTypes()[0]));
			}
		}
	}

	private static <T> T _putService(
		Map<Class<?>, Object> services, Class<T> serviceClass,
		Object standIn) {

		T service = StandInProxy.standIn(serviceClass, standIn);

		services.put(serviceClass, service);

		return service;
	}

	private static InputStream _toInputStream(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	private static final Pattern _modelImplPattern = Pattern.compile(
		"<class [^>]*name=\"(.+?)\\.model\\.impl\\.(\\w+)Impl\"");

	private static boolean _started;

}
