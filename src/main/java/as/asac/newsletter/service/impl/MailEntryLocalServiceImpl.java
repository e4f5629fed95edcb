/*
 * Records one queued delivery of a mailing to one addressee and reads that queue back.
 * addMailEntry copies the addressee's id and email and the bulletin uuid into a new row, and sets
 * the owner, company and group from the ServiceContext. getNextItemToSend and getNextItemsToSend
 * pass sending=true and the current time to their finders, so the result depends on when they are
 * called. The read and remove methods log a SystemException and return null, 0 or an empty list
 * instead of throwing.
 */
package as.asac.newsletter.service.impl;

import as.asac.newsletter.model.Addresse;
import as.asac.newsletter.model.MailEntry;
import as.asac.newsletter.model.Mailing;
import as.asac.newsletter.service.base.MailEntryLocalServiceBaseImpl;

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

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * The implementation of the mail entry local service.
 * <p>
 * All custom service methods should be put in this class. Whenever methods are added, rerun ServiceBuilder to copy their definitions into the {@link as.asac.newsletter.service.MailEntryLocalService} interface.
 *
 * <p>
 * This is a local service. Methods of this service will not have security checks based on the propagated JAAS credentials because this service can only be accessed from within the same VM.
 * </p>
 *
 * @see MailEntryLocalServiceBaseImpl
 * @see as.asac.newsletter.service.MailEntryLocalServiceUtil
 */
@Component(property = "model.class.name=as.asac.newsletter.model.MailEntry", service = AopService.class)
public class MailEntryLocalServiceImpl extends MailEntryLocalServiceBaseImpl {

	/**
	 * Injected by OSGi and used only to resolve the owner's id and screen name.
	 */
	@Reference
	UserLocalService _userLocalService;

	/**
	 * The key is taken from the counter before the user lookup, so a missing user throws
	 * PortalException after a key is used up. The email is copied from the addressee when the
	 * entry is created. The sending flag and send date are stored as given, and these are the two
	 * fields the next-to-send queries match on.
	 */
	public MailEntry addMailEntry(Mailing mailing, Addresse addresse, String bulletinUuid, boolean sending, Date sendDate, ServiceContext serviceContext)
		throws SystemException, PortalException {

		MailEntry mailEntry =
			mailEntryPersistence.create(CounterLocalServiceUtil.increment(MailEntry.class.getName()));

		User user = _userLocalService.getUser(serviceContext.getUserId());
				Date now = new Date();

				mailEntry.setCompanyId(serviceContext.getCompanyId());
				mailEntry.setGroupId(serviceContext.getScopeGroupId());
				mailEntry.setCreateDate(now);
				mailEntry.setModifiedDate(now);
				mailEntry.setUserId(user.getUserId());
				mailEntry.setUserName(user.getScreenName());
				mailEntry.setMailingId(mailing.getMailingId());
				mailEntry.setAddresseId(addresse.getAddresseId());
				mailEntry.setEmail(addresse.getEmail());
				mailEntry.setBulletinUuId(bulletinUuid);
				mailEntry.setSending(sending);
				mailEntry.setSendDate(sendDate);
				mailEntry.setNew(true);

				// The instance returned by the update is the one handed back to the caller.
				mailEntry = mailEntryPersistence.update(mailEntry);

		return mailEntry;
	}

	public List<MailEntry> getByMailingId(
		long mailingId, int start, int end, OrderByComparator orderByComparator) {
		List<MailEntry> mailEntries = Collections.emptyList();
		try {
			mailEntries = mailEntryPersistence.findByMailingId(mailingId, start, end, orderByComparator);
		} catch (SystemException e) {
			_log.debug(e);
		}
		return mailEntries;
	}

	/**
	 * Returns 0 on failure, which cannot be told apart from a mailing with no entries.
	 */
	public int countByMailingId(long mailingId) {
		int count = 0;
		try {
			count = mailEntryPersistence.countByMailingId(mailingId);
		} catch (SystemException e) {
			_log.error(e);
		}
		return count;
	}

	/**
	 * A failure is logged only at debug level, so at default log levels a failed removal leaves no
	 * trace.
	 */
	public void removeByMailingId(long mailingId) {
		try {
			mailEntryPersistence.removeByMailingId(mailingId);
		} catch (SystemException e) {
			_log.debug(e);
		}
	}

	/**
	 * Returns null both when that addressee has no entry for the mailing and when the finder
	 * throws.
	 */
	public MailEntry getByAddresseIdAndMailingId(long addresseId, long mailingId) {
		MailEntry mailEntry = null;
		try {
			mailEntry = mailEntryPersistence.fetchByAddresseIdAndMailingId(addresseId, mailingId);
		} catch (SystemException e) {
			_log.debug(e);
		}
		return mailEntry;
	}

	/**
	 * Returns the first matching entry in the comparator's order, or null if none matches or the
	 * finder throws.
	 */
	public MailEntry getNextItemToSend(OrderByComparator orderByComparator) {
		MailEntry mailEntry = null;
		try {
			mailEntry = mailEntryPersistence.fetchBySendingAndSendDate_First(true, new Date(), orderByComparator);
		} catch (SystemException e) {
			_log.debug(e);
		}
		return mailEntry;
	}

	/**
	 * The same query as getNextItemToSend, but returns a range of matches instead of only the
	 * first.
	 */
	public List<MailEntry> getNextItemsToSend(int start, int end, OrderByComparator orderByComparator) {
		List<MailEntry> mailEntries = Collections.emptyList();
		try {
			mailEntries = mailEntryPersistence.findBySendingAndSendDate(true, new Date(), start, end, orderByComparator);
		} catch (SystemException e) {
			_log.debug(e);
		}
		return mailEntries;
	}

	public static final Log _log = LogFactoryUtil.getLog(MailEntryLocalServiceImpl.class.getName());
}
