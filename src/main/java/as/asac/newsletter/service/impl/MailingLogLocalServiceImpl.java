/*
 * Records and queries per-recipient send logs for newsletter mailings, registered as an OSGi local
 * service. addMailingLog builds a new log row with a counter-issued id, copies the sender,
 * recipient, bulletin and mailing details into it, and stores it. The other methods wrap the
 * generated persistence finders, removers and counters, filtered by group or by mailing and group.
 * Every method catches SystemException, logs it, and returns a fallback (no row, an empty list,
 * zero or false) instead of throwing.
 */
package as.asac.newsletter.service.impl;

import as.asac.newsletter.model.Addresse;
import as.asac.newsletter.model.Bulletin;
import as.asac.newsletter.model.MailEntry;
import as.asac.newsletter.model.Mailing;
import as.asac.newsletter.model.MailingLog;
import as.asac.newsletter.service.MailingLogLocalServiceUtil;
import as.asac.newsletter.service.base.MailingLogLocalServiceBaseImpl;

import com.liferay.counter.kernel.service.CounterLocalServiceUtil;
import com.liferay.portal.aop.AopService;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.service.UserLocalService;
import com.liferay.portal.kernel.service.UserLocalServiceUtil;
import com.liferay.portal.kernel.util.OrderByComparator;
import com.liferay.portal.kernel.util.Validator;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * The implementation of the mailing log local service.
 * <p>
 * All custom service methods should be put in this class. Whenever methods are
 * added, rerun ServiceBuilder to copy their definitions into the
 * {@link as.asac.newsletter.service.MailingLogLocalService} interface.
 * <p>
 * This is a local service. Methods of this service will not have security
 * checks based on the propagated JAAS credentials because this service can only
 * be accessed from within the same VM.
 * </p>
 *
 */
@Component(
	property = "model.class.name=as.asac.newsletter.model.MailingLog",
	service = AopService.class
)
public class MailingLogLocalServiceImpl extends MailingLogLocalServiceBaseImpl {
	
	/**
	 * The primary key comes from the counter keyed by the MailingLog class name, so each call gets
	 * a fresh id. If the default-user lookup fails, it is logged and the user fields stay unset. A
	 * storage failure is logged and no row is written. A null mailing, bulletin or addresse causes
	 * a NullPointerException, which is not caught here.
	 */
	public void addMailingLog(MailEntry mailEntry, Mailing mailing, Bulletin bulletin, Addresse addresse, boolean dispatched){
    	MailingLog mailingLog;
		try {
			mailingLog = MailingLogLocalServiceUtil.createMailingLog(
			        CounterLocalServiceUtil.increment(MailingLog.class
			            .getName()));
			
			// the log entry is attributed to the company's default user
			User user = null;
			try {
				user = UserLocalServiceUtil.getDefaultUser(addresse.getCompanyId());
			} catch (PortalException e) {
				_log.error(e);
			}
			
	        // One Date instance is used for both timestamps, so the create and modified dates of a
	        // new row are equal.
	        Date now = new Date();
	
	        mailingLog.setCreateDate(now);
	        mailingLog.setModifiedDate(now);
	        // This is skipped when the default-user lookup failed, so user id and user name keep
	        // their default values.
	        if(Validator.isNotNull(user)) {
		        mailingLog.setUserId(user.getUserId());
		        mailingLog.setUserName(user.getScreenName());
	        }
	        mailingLog.setCompanyId(addresse.getCompanyId());
	        mailingLog.setGroupId(addresse.getGroupId());
	        mailingLog.setEmailFrom(mailing.getEmail());
	        mailingLog.setAddresseEmail(addresse.getEmail());
	        mailingLog.setAddresseId(addresse.getAddresseId());
	        mailingLog.setBulletinId(bulletin.getBulletinId());
	        mailingLog.setBulletinName(bulletin.getName());
	        mailingLog.setMailingId(mailing.getMailingId());
	        mailingLog.setMailingName(mailing.getName());
	        mailingLog.setDispatched(dispatched);
	        // This flags the entity as not yet stored, so the following update call inserts it.
	        mailingLog.setNew(true);
	
	        MailingLogLocalServiceUtil.updateMailingLog(mailingLog);
		} catch (SystemException e) {
			_log.error(e);
		}
    }
	
	/**
	 * start and end follow the persistence range convention: start is inclusive and end is
	 * exclusive. For example, 0 and 20 return the first twenty rows in comparator order. On
	 * failure, an immutable empty list is returned.
	 */
	public List<MailingLog> getByGroupId(long groupId, int start, int end, OrderByComparator orderByComparator){
		List<MailingLog> mailingLogs = Collections.emptyList();
        try {
        	mailingLogs = mailingLogPersistence.findByGroupId(groupId, start, end, orderByComparator);
		} catch (SystemException e) {
			_log.debug(e);
		}
        
        return mailingLogs;
	}
	
	public List<MailingLog> getByMailingIdAndGroupId(long mailingId, long groupId, int start, int end, OrderByComparator orderByComparator){
	    List<MailingLog> mailingLogs = Collections.emptyList();
        try {
        	mailingLogs = mailingLogPersistence.findByMailingIdAndGroupId(mailingId, groupId, start, end, orderByComparator);
		} catch (SystemException e) {
			_log.debug(e);
		}
        
        return mailingLogs;
	}
	
	/**
	 * This unpaged variant returns every log row for the mailing within the group.
	 */
	public List<MailingLog> getByMailingIdAndGroupId(long mailingId, long groupId){
	    List<MailingLog> mailingLogs = Collections.emptyList();
        try {
        	mailingLogs = mailingLogPersistence.findByMailingIdAndGroupId(mailingId, groupId);
		} catch (SystemException e) {
			_log.debug(e);
		}
        
        return mailingLogs;
	}
	
	/**
	 * Returns false only when a SystemException was caught and logged. True means the removal ran,
	 * not that any rows existed.
	 */
	public boolean deleteByMailingIdAndGroupId(long mailingId, long groupId){
		try {
			mailingLogPersistence.removeByMailingIdAndGroupId(mailingId, groupId);
			return true;
		} catch (SystemException e) {
			_log.debug(e);
			return false;
		}
	}
	
	public boolean deleteByGroupId(long groupId){
		try {
			mailingLogPersistence.removeByGroupId(groupId);
			return true;
		} catch (SystemException e) {
			_log.debug(e);
			return false;
		}
	}
	
	/**
	 * Zero is returned both when there are no rows and when the query failed, so callers cannot
	 * tell these cases apart.
	 */
	public int countByGroupId(long groupId){
		int count = 0;
		try {
			count = mailingLogPersistence.countByGroupId(groupId);
		} catch (SystemException e) {
			_log.debug(e);
		}
		
		return count;
	}
	
	public int countByMailingIdAndGroupId(long mailingId, long groupId){
		int count = 0;
		try {
			count = mailingLogPersistence.countByMailingIdAndGroupId(mailingId, groupId);
		} catch (SystemException e) {
			_log.debug(e);
		}
		
		return count;
	}

	@Reference
	UserLocalService _userLocalService;
	
	private static Log _log = LogFactoryUtil.getLog(MailingLogLocalServiceImpl.class);
}
