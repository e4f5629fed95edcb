/*
 * Manages mailings, the bulletin and group each one belongs to, and the set of addressees linked
 * to it. addMailing and updateMailing take the owner, company and group from the ServiceContext,
 * as the bulletin service does, but write no asset or index entry. deleteMailing removes the
 * addressee links, then the mail entries, then the mailing row. Most lookups log a SystemException
 * at debug level and return a default value. When no mailing matches,
 * getMailingByBulletinIdAndGroupId returns a new unsaved MailingImpl instead of null.
 */
package as.asac.newsletter.service.impl;

import as.asac.newsletter.model.Addresse;
import as.asac.newsletter.model.Mailing;
import as.asac.newsletter.model.impl.MailingImpl;
import as.asac.newsletter.service.base.MailingLocalServiceBaseImpl;

import com.liferay.counter.kernel.service.CounterLocalServiceUtil;
import com.liferay.portal.aop.AopService;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.service.UserLocalService;
import com.liferay.portal.kernel.util.OrderByComparator;
import com.liferay.portal.kernel.util.Validator;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * The implementation of the mailing local service.
 * <p>
 * All custom service methods should be put in this class. Whenever methods are
 * added, rerun ServiceBuilder to copy their definitions into the
 * {@link as.asac.newsletter.service.MailingLocalService} interface.
 *
 * <p>
 * This is a local service. Methods of this service will not have security
 * checks based on the propagated JAAS credentials because this service can only
 * be accessed from within the same VM.
 * </p>
 *
 * @see MailingLocalServiceBaseImpl
 * @see as.asac.newsletter.service.MailingLocalServiceUtil
 */
@Component(property = "model.class.name=as.asac.newsletter.model.Mailing", service = AopService.class)
public class MailingLocalServiceImpl extends MailingLocalServiceBaseImpl {

	/**
	 * Injected by OSGi and used by the add and update methods to resolve the owner.
	 */
	@Reference
	UserLocalService _userLocalService;

	/**
	 * Leaves createDate as it is and overwrites the owner, company and group from the
	 * ServiceContext. A missing user throws PortalException before anything is saved.
	 */
	public Mailing updateMailing(Mailing mailing, ServiceContext serviceContext) throws SystemException, PortalException {

			Date now = new Date();

		User user = _userLocalService.getUser(serviceContext.getUserId());

		mailing.setModifiedDate(now);
				mailing.setUserId(user.getUserId());
				mailing.setUserName(user.getScreenName());
		mailing.setCompanyId(serviceContext.getCompanyId());
				mailing.setGroupId(serviceContext.getScopeGroupId());

				mailing = mailingPersistence.update(mailing);

		return mailing;
	}

	/**
	 * The key comes from the counter under the Mailing class name. setNew(true) makes the update
	 * an insert.
	 */
	public Mailing addMailing(Mailing mailing, ServiceContext serviceContext) throws SystemException, PortalException {

		Date now = new Date();

		User user = _userLocalService.getUser(serviceContext.getUserId());

		mailing.setMailingId(CounterLocalServiceUtil.increment(Mailing.class.getName()));
		mailing.setCreateDate(now);
		mailing.setModifiedDate(now);
		mailing.setUserId(user.getUserId());
		mailing.setUserName(user.getScreenName());
		mailing.setCompanyId(serviceContext.getCompanyId());
		mailing.setGroupId(serviceContext.getScopeGroupId());
		mailing.setNew(true);

		mailing = mailingPersistence.update(mailing);

		return mailing;
	}

	/**
	 * Links and mail entries are removed before the row is fetched, so they are deleted even when
	 * no mailing with this id exists; null is then returned. Any SystemException propagates and
	 * stops the remaining steps.
	 */
	@Override
	public Mailing deleteMailing(long mailingId) throws SystemException {
		List<Addresse> addresses = addressePersistence.getMailingAddresses(mailingId);
		mailingPersistence.removeAddresses(mailingId, addresses);
		mailEntryPersistence.removeByMailingId(mailingId);
		Mailing mailing = fetchMailing(mailingId);
		if (Validator.isNotNull(mailing)) {
			return mailingPersistence.remove(mailing);
		}
		return null;
	}

	/**
	 * Callers always get a non-null Mailing. When nothing matches or the finder fails, it is a
	 * fresh unsaved MailingImpl. When several mailings match, the first in the finder's order is
	 * used.
	 */
	public Mailing getMailingByBulletinIdAndGroupId(
		long bulletinId, long groupId) {

		Mailing mailing = new MailingImpl();
		_log.debug("bulletinId: " + bulletinId + " groupId: " + groupId);
		try {
			List<Mailing> mailings = mailingPersistence.findBybulletinIdAndGroupId(bulletinId, groupId);
			if (mailings.size() > 0) {
				mailing = mailings.get(0);
			}
			if (_log.isDebugEnabled()) {
				_log.debug("mailing: " + mailing);
			}
		} catch (SystemException e) {
			_log.debug(e);
		}
		return mailing;
	}

	/**
	 * true means only that the removal threw no SystemException; it is also true when no mailing
	 * matched.
	 */
	public boolean deleteByBulletinIdAndGroupId(long bulletinId, long groupId) {

		boolean result = false;

		try {
			mailingPersistence.removeBybulletinIdAndGroupId(bulletinId, groupId);
			result = true;
		} catch (SystemException e) {
			_log.debug(e);
		}

		return result;
	}

	public void addAddresse(long mailingId, long addresseId) throws SystemException {
		_log.debug("addAddresse");
		mailingPersistence.addAddresse(mailingId, addresseId);
	}

	public void deleteAddresse(long mailingId, long addresseId) throws SystemException {
		_log.debug("deleteAddresse");
		mailingPersistence.removeAddresse(mailingId, addresseId);
	}

	/**
	 * Repeats the first two steps of deleteMailing but logs failures instead of throwing, and
	 * leaves the mail entries and the mailing row in place.
	 */
	public void deleteAddresses(long mailingId) {
		try {
			List<Addresse> addresses = addressePersistence.getMailingAddresses(mailingId);
			mailingPersistence.removeAddresses(mailingId, addresses);
		} catch (SystemException e) {
			_log.debug(e);
		}
	}

	/**
	 * The range is applied through the addressee persistence's mailing relation. On failure the
	 * immutable empty list is returned.
	 */
	public List<Addresse> getAddresses(
		long mailingId, int start, int end, OrderByComparator orderByComparator) {
		List<Addresse> addresses = Collections.emptyList();
		_log.debug("mailingId: " + mailingId + " start:" + start + " end:" + end + " order:" + orderByComparator);
		try {
			addresses = addressePersistence.getMailingAddresses(mailingId, start, end, orderByComparator);
			if (_log.isDebugEnabled()) {
				_log.debug("addresses: " + addresses);
			}
		} catch (SystemException e) {
			_log.debug(e);
		}
		return addresses;
	}

	/**
	 * Unlike most lookups here, this one lets SystemException reach the caller.
	 */
	public int countAddresses(long mailingId)
		throws SystemException {

		return mailingPersistence.getAddressesSize(mailingId);
	}

	public boolean containsAddresse(long mailingId, long addresseId)
		throws SystemException {

		return mailingPersistence.containsAddresse(mailingId, addresseId);
	}

	/**
	 * Returns every mailing whose scheduled flag equals the argument, with no group restriction.
	 */
	public List<Mailing> getByScheduled(boolean scheduled) {
		List<Mailing> mailings = Collections.emptyList();
		try {
			mailings = mailingPersistence.findByScheduled(scheduled);
		} catch (SystemException e) {
			_log.debug(e);
		}
		return mailings;
	}

	public List<Mailing> getByGroupId(long groupId, int start, int end, OrderByComparator orderByComparator) {
		List<Mailing> mailings = Collections.emptyList();
		try {
			mailings = mailingPersistence.findByGroupId(groupId, start, end, orderByComparator);
		} catch (SystemException e) {
			_log.debug(e);
		}
		return mailings;
	}

	public int countByGroupId(long groupId) {
		int count = 0;
		try {
			count = mailingPersistence.countByGroupId(groupId);
		} catch (SystemException e) {
			_log.debug(e);
		}
		return count;
	}

	/**
	 * Returns null when the id exists but belongs to another group, as well as when the finder
	 * fails.
	 */
	public Mailing fetchByMailingIdAndGroupId(long mailingId, long groupId) {
		Mailing mailing = null;
		try {
			mailing = mailingPersistence.fetchBymailingIdAndGroupId(mailingId, groupId);
		} catch (SystemException e) {
			_log.debug(e);
		}
		return mailing;
	}

	/**
	 * Returns 0 on failure, which looks the same as no matching mailings; the error is logged.
	 */
	public int countByBulletinIdScheduledAndGroupId(long bulletinId,
			long groupId, boolean scheduled) {
		try {
			return mailingPersistence.countBybulletinIdScheduledAndGroupId(bulletinId, groupId, scheduled);
		} catch (SystemException e) {
			_log.error(e);
			return 0;
		}
	}

	private static Log _log = LogFactoryUtil.getLog(MailingLocalServiceImpl.class.getName());
}
