/**
 * The start: the stand-in host does the portal's part (a company with its
 * default user and one user, the module's components activated), then a caller
 * adds an addressee and lists the group's addressees.
 */

package as.asac.newsletter.host;

import as.asac.newsletter.model.Addresse;
import as.asac.newsletter.service.AddresseLocalServiceUtil;

import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.module.util.SystemBundleUtil;
import com.liferay.portal.kernel.security.auth.CompanyThreadLocal;
import com.liferay.portal.kernel.service.ServiceContext;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class NewsletterExample {

	public static void main(String[] arguments) throws Exception {
		long companyId = 20097;
		long groupId = 20121;

		NewsletterHost.addCompany(companyId);

		User user = NewsletterHost.addUser(companyId, "editor");

		CompanyThreadLocal.setCompanyId(companyId);

		ServiceContext serviceContext = new ServiceContext();

		serviceContext.setCompanyId(companyId);
		serviceContext.setScopeGroupId(groupId);
		serviceContext.setUserId(user.getUserId());

		Addresse addresse = AddresseLocalServiceUtil.createAddresse(0);

		addresse.setName("Ana");
		addresse.setSurname("Garcia");
		addresse.setEmail("ana@example.com");
		addresse.setActive(true);

		AddresseLocalServiceUtil.addAddresse(addresse, serviceContext);

		for (Addresse groupAddresse :
				AddresseLocalServiceUtil.getByGroupId(groupId)) {

			System.out.println(
				groupAddresse.getAddresseId() + " " + groupAddresse.getName() +
					" " + groupAddresse.getSurname() + " <" +
						groupAddresse.getEmail() + "> added by " +
							groupAddresse.getUserName());
		}

		BundleContext bundleContext = SystemBundleUtil.getBundleContext();

		Bundle systemBundle = bundleContext.getBundle();

		systemBundle.stop();
	}

}
