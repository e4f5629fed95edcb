/*
 * Shared setup for the service tests. A company and an "editor" user are created once per run, and
 * each test instance gets a fresh group id. The factories build service contexts and mock requests
 * bound to that group and user.
 */
package as.asac.newsletter.service;

import as.asac.newsletter.host.NewsletterHost;
import as.asac.newsletter.model.Addresse;

import com.liferay.counter.kernel.service.CounterLocalServiceUtil;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.security.auth.CompanyThreadLocal;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.LocaleUtil;
import com.liferay.portal.kernel.util.WebKeys;

import java.util.TimeZone;

import org.junit.jupiter.api.BeforeAll;

import org.springframework.mock.web.MockHttpServletRequest;

/**
 * The host is started once for the whole run; every test gets a group of its
 * own.
 */
public abstract class BaseLocalServiceTestCase {

	/**
	 * Runs before each test class. user is static and shared by every subclass, so the company and
	 * user are added only on the first call. The company id is set on every call because
	 * CompanyThreadLocal holds it per thread.
	 */
	@BeforeAll
	public static void setUpHost() throws Exception {
		if (user == null) {
			NewsletterHost.addCompany(COMPANY_ID);

			user = NewsletterHost.addUser(COMPANY_ID, "editor");
		}

		CompanyThreadLocal.setCompanyId(COMPANY_ID);
	}

	protected Addresse addAddresse(
			String name, String email, boolean active, long... categoryIds)
		throws Exception {

		Addresse addresse = AddresseLocalServiceUtil.createAddresse(0);

		addresse.setName(name);
		addresse.setSurname("Surname");
		addresse.setEmail(email);
		addresse.setActive(active);

		return AddresseLocalServiceUtil.addAddresse(
			addresse, createServiceContext(categoryIds));
	}

	/**
	 * Calling it with no arguments gives an empty array, so the context carries no categories.
	 */
	protected ServiceContext createServiceContext(long... categoryIds) {
		ServiceContext serviceContext = new ServiceContext();

		serviceContext.setAssetCategoryIds(categoryIds);
		serviceContext.setCompanyId(COMPANY_ID);
		serviceContext.setLanguageId("en_US");
		serviceContext.setScopeGroupId(groupId);
		serviceContext.setUserId(user.getUserId());

		return serviceContext;
	}

	protected MockHttpServletRequest createRequest() {
		MockHttpServletRequest mockHttpServletRequest =
			new MockHttpServletRequest();

		ThemeDisplay themeDisplay = new ThemeDisplay();

		themeDisplay.setLocale(LocaleUtil.US);
		themeDisplay.setScopeGroupId(groupId);
		// UTC makes date parameters in the search tests map to fixed instants, for example
		// 1970-01-01 holds new Date(0).
		themeDisplay.setTimeZone(TimeZone.getTimeZone("UTC"));

		mockHttpServletRequest.setAttribute(
			WebKeys.THEME_DISPLAY, themeDisplay);

		return mockHttpServletRequest;
	}

	protected static final long COMPANY_ID = 20097;

	protected static User user;

	/**
	 * JUnit Jupiter by default builds a new instance for each test method. Each test therefore
	 * draws its own group id from the counter named "groupId".
	 */
	protected final long groupId = CounterLocalServiceUtil.increment(
		"groupId");

}
