/*
 * Creates, updates, deletes and searches bulletin rows, and keeps each row's asset entry and
 * search index entry in step with it. addBulletin and updateBulletin take the owner, company and
 * scope group from the ServiceContext and save the row. They then write the asset entry and
 * reindex the bulletin, in that order. checkBulletins asks the publish-date finder for bulletins
 * that are not yet visible, marks each one visible and approved, and sends it through
 * updateBulletin. searchBulletins builds the same group and keyword query twice, once for a page
 * of rows and once for the total, and returns both together. The lookup methods log a
 * SystemException and return null or an empty list instead of throwing.
 */
package as.asac.newsletter.service.impl;

import as.asac.newsletter.model.Bulletin;
import as.asac.newsletter.service.BulletinLocalServiceUtil;
import as.asac.newsletter.service.base.BulletinLocalServiceBaseImpl;

import com.liferay.counter.kernel.service.CounterLocalServiceUtil;
import com.liferay.portal.aop.AopService;
import com.liferay.portal.kernel.dao.orm.Criterion;
import com.liferay.portal.kernel.dao.orm.Disjunction;
import com.liferay.portal.kernel.dao.orm.DynamicQuery;
import com.liferay.portal.kernel.dao.orm.PropertyFactoryUtil;
import com.liferay.portal.kernel.dao.orm.RestrictionsFactoryUtil;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.search.Indexable;
import com.liferay.portal.kernel.search.IndexableType;
import com.liferay.portal.kernel.search.Indexer;
import com.liferay.portal.kernel.search.IndexerRegistryUtil;
import com.liferay.portal.kernel.search.ParseException;
import com.liferay.portal.kernel.search.SearchException;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ContentTypes;
import com.liferay.portal.kernel.util.OrderByComparator;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;
import com.liferay.portal.kernel.workflow.WorkflowConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.osgi.service.component.annotations.Component;

/**
 * The implementation of the bulletin local service.
 * <p>
 * All custom service methods should be put in this class. Whenever methods are
 * added, rerun ServiceBuilder to copy their definitions into the
 * {@link as.asac.newsletter.service.BulletinLocalService} interface.
 *
 * <p>
 * This is a local service. Methods of this service will not have security
 * checks based on the propagated JAAS credentials because this service can only
 * be accessed from within the same VM.
 * </p>
 *
 * @see BulletinLocalServiceBaseImpl
 * @see as.asac.newsletter.service.BulletinLocalServiceUtil
 */
@Component(property = "model.class.name=as.asac.newsletter.model.Bulletin", service = AopService.class)
public class BulletinLocalServiceImpl extends BulletinLocalServiceBaseImpl {
	private static Log _log = LogFactoryUtil.getLog(BulletinLocalServiceImpl.class.getName());
	/**
	 * Stamps a new bulletin and inserts it. Both dates get the same instant. The asset title is
	 * the title for the context locale, or the bulletin name for that locale when the title is
	 * null or empty. An asset failure is logged and the saved bulletin is still indexed and
	 * returned.
	 */
	@Indexable(type = IndexableType.REINDEX)
	public Bulletin addBulletin(Bulletin bulletin, ServiceContext serviceContext) throws SystemException, PortalException {
		_log.debug("addBulletin");
		Date now = new Date();
		// Looking up the user comes before any field is set, so a missing user throws
		// PortalException and the bulletin is left unchanged.
		User user = userLocalService.getUser(serviceContext.getUserId());
		// The primary key comes from the counter kept under the Bulletin class name, so each call
		// takes a new value even if the later steps fail.
		bulletin.setBulletinId(CounterLocalServiceUtil.increment(Bulletin.class.getName()));
		bulletin.setCreateDate(now);
		bulletin.setModifiedDate(now);
		bulletin.setCompanyId(serviceContext.getCompanyId());
		bulletin.setGroupId(serviceContext.getScopeGroupId());
		bulletin.setUserId(user.getUserId());
		bulletin.setUserName(user.getScreenName());
		// Marking the model as new makes the persistence update insert a row instead of merging
		// into an existing one.
		bulletin.setNew(true);
		// guardamos bulletin
		bulletinPersistence.update(bulletin);
		// actualizamos el Asset
		try {
			_log.debug("Update bolet\u00c3\u00adn");
			// The asset is keyed by the Bulletin class name and bulletinId. Its visibility and
			// publish date come from the bulletin's own asset fields, and its categories, tags and
			// priority come from the ServiceContext.
			assetEntryLocalService.updateEntry(bulletin.getUserId(),
					bulletin.getGroupId(), bulletin.getCreateDate(),
					bulletin.getModifiedDate(), Bulletin.class.getName(),
					bulletin.getBulletinId(), bulletin.getUuid(), 0,
					serviceContext.getAssetCategoryIds(), serviceContext.getAssetTagNames(), 
					true, bulletin.getAssetVisible(),
					null, null, bulletin.getAssetPublishDate(), null,
					ContentTypes.TEXT_HTML,
					Validator.isNotNull(bulletin.getAssetTitle(serviceContext.getLocale())) ?
						bulletin.getAssetTitle(serviceContext.getLocale()) : bulletin.getName(serviceContext.getLocale()),
					bulletin.getAssetDescription(serviceContext.getLocale()), null, null,
					null, 0, 0, serviceContext.getAssetPriority());

		} catch (Exception e) {
			// Only the asset step is caught here, so the row is already saved and indexing still
			// runs.
			_log.error(e);
		}
		// obtenemos indexadores para los módulos
		Indexer<Bulletin> indexer = IndexerRegistryUtil.nullSafeGetIndexer(Bulletin.class);
		// reindexar el nuevo elemento
		indexer.reindex(bulletin);
		return bulletin;
	}

	/**
	 * Leaves createDate as it is, but overwrites the owner, company and group with the values in
	 * the ServiceContext. Calling it with another user's context therefore records that user as
	 * the owner. The asset entry is rewritten with the same title fallback as addBulletin.
	 */
	@Indexable(type = IndexableType.REINDEX)
	public Bulletin updateBulletin(Bulletin bulletin, ServiceContext serviceContext) throws SystemException, PortalException {
		Date now = new Date();
		User user = userLocalService.getUser(serviceContext.getUserId());
		bulletin.setModifiedDate(now);
		bulletin.setUserId(user.getUserId());
		bulletin.setUserName(user.getScreenName());
		bulletin.setCompanyId(serviceContext.getCompanyId());
		bulletin.setGroupId(serviceContext.getScopeGroupId());
		// The instance returned by the update is the one used for the asset entry, the reindex and
		// the return value.
		bulletin = bulletinPersistence.update(bulletin);
		// Actualizamos el Asset
		try {
			assetEntryLocalService.updateEntry(bulletin.getUserId(),
					bulletin.getGroupId(), bulletin.getCreateDate(),
					bulletin.getModifiedDate(), Bulletin.class.getName(),
					bulletin.getBulletinId(), bulletin.getUuid(), 0,
					serviceContext.getAssetCategoryIds(), serviceContext.getAssetTagNames(), 
					true, bulletin.getAssetVisible(),
					null, null, bulletin.getAssetPublishDate(), null,
					ContentTypes.TEXT_HTML,
					Validator.isNotNull(bulletin.getAssetTitle(serviceContext.getLocale())) ?
					bulletin.getAssetTitle(serviceContext.getLocale()) : bulletin.getName(serviceContext.getLocale()),
					bulletin.getAssetDescription(serviceContext.getLocale()), null, null,
					null, 0, 0, serviceContext.getAssetPriority());

		} catch (Exception e) {
			_log.error(e);
		}
		// obtenemos indexadores para los módulos
		Indexer<Bulletin> indexer = IndexerRegistryUtil.nullSafeGetIndexer(Bulletin.class);
		// reindexar el elemento
		indexer.reindex(bulletin);
		return bulletin;
	}

	/**
	 * Removes the row first, then the asset entry, then the index entry. A PortalException from
	 * any step, such as a missing row, is logged at debug level and not rethrown. This method
	 * always returns null, so callers cannot tell whether anything was removed.
	 */
	@Override
	@Indexable(type = IndexableType.DELETE)
	public Bulletin deleteBulletin(long bulletinId) throws SystemException {
		// The model is fetched before the row is removed, so it is still available for the asset
		// and index deletions that follow.
		Bulletin bulletin = fetchBulletin(bulletinId);
		try {
			bulletinPersistence.remove(bulletinId);
			assetEntryLocalService.deleteEntry(Bulletin.class.getName(), bulletin.getBulletinId());
			// obtenemos indexadores para los módulos
			Indexer<Bulletin> indexer = IndexerRegistryUtil.nullSafeGetIndexer(Bulletin.class);
			// eliminar el elemento del índice
			indexer.delete(bulletin);
		} catch (PortalException e) {
			_log.debug(e);
		}
		return null;
	}

	/**
	 * Returns null both when no bulletin has that uuid in the group and when the finder throws.
	 */
	public Bulletin fetchByUuidAndGroupId(String uuid, long groupId) {
		Bulletin bulletin = null;
		try {
			bulletin = bulletinPersistence.fetchByUUID_G(uuid, groupId);
		} catch (SystemException e) {
			_log.error(e);
		}
		return bulletin;
	}

	/**
	 * start and end form a persistence range over the group's rows. When the query fails, the
	 * immutable empty list is returned.
	 */
	public List<Bulletin> getByGroupId(long groupId, int start, int end, OrderByComparator orderByComparator) {
		List<Bulletin> bulletins = Collections.emptyList();
		try {
			bulletins = bulletinPersistence.findByGroupId(groupId, start, end, orderByComparator);
		} catch (SystemException e) {
			_log.error(e);
		}
		return bulletins;
	}

	public List<Bulletin> getByGroupId(long groupId) {
		List<Bulletin> bulletins = Collections.emptyList();
		try {
			bulletins = bulletinPersistence.findByGroupId(groupId);
		} catch (SystemException e) {
			_log.error(e);
		}
		return bulletins;
	}

	/**
	 * The ServiceContext for each bulletin is built from that bulletin's own user, company and
	 * group. updateBulletin therefore keeps those fields unchanged while it refreshes the modified
	 * date, the asset entry and the index.
	 */
	public void checkBulletins() throws PortalException {
		List<Bulletin> bulletins;
		try {
			// The finder is given the current time and false. Each bulletin it returns is made
			// visible below, so once updated it no longer has the false visibility this query asks
			// for.
			bulletins = bulletinPersistence.findByLtPublishDateAndVisible(new Date(), false);
			for (Bulletin bulletin : bulletins) {
				ServiceContext context = new ServiceContext();
				context.setCommand("update");
				context.setUserId(bulletin.getUserId());
				context.setCompanyId(bulletin.getCompanyId());
				context.setScopeGroupId(bulletin.getGroupId());
				_log.debug("comprobando bulletin:" + bulletin.getName() + " visible:" + bulletin.getAssetVisible() + " fecha publicaci\u00c3\u00b3n: " + bulletin.getAssetPublishDate());
				bulletin.setAssetVisible(true);
				bulletin.setAssetStatus(WorkflowConstants.STATUS_APPROVED);
				bulletin.setAssetStatusDate(new Date());
				// A PortalException from updateBulletin is not caught and stops the loop, so
				// bulletins later in the list stay as they were.
				updateBulletin(bulletin, context);
			}
		} catch (SystemException e) {
			_log.error(e);
		}
	}

	/**
	 * Returns a two-element array: the page of bulletins first, then the total match count as an
	 * Integer. If the page query succeeds and the count fails, the array holds that page and 0. If
	 * the page query fails, it holds an empty list and 0.
	 */
	public Object[] searchBulletins(HttpServletRequest req,
			ServiceContext context, int start, int end,
			OrderByComparator orderByComparator)
					throws ParseException, SearchException {
		List<Bulletin> result = new ArrayList<Bulletin>();
		int total = 0;
		// The query is built twice, so the paged call and the count call each run on their own
		// DynamicQuery instance.
		DynamicQuery searchDynamicQuery = getSearchBulletinDynamicQuery(req, context);
		DynamicQuery countDynamicQuery = getSearchBulletinDynamicQuery(req, context);
		try {
			result = BulletinLocalServiceUtil.dynamicQuery(
					searchDynamicQuery, start, end,
					orderByComparator);
			total = (int) BulletinLocalServiceUtil.dynamicQueryCount(countDynamicQuery);
		} catch (Exception e) {
			_log.error(e);
		}
		return new Object[] { result, total };
	}

	/**
	 * Always restricts the query to the scope group of the request's ThemeDisplay. When the
	 * keywords parameter is not empty, it also requires a case-insensitive match in name or
	 * subject. For example, keywords "news" adds name ilike "%news%" OR subject ilike "%news%".
	 */
	private DynamicQuery getSearchBulletinDynamicQuery(
			HttpServletRequest httpServletRequest,
			ServiceContext serviceContext) {
		ThemeDisplay themeDisplay = (ThemeDisplay)httpServletRequest.getAttribute(WebKeys.THEME_DISPLAY);
		long groupId = themeDisplay.getScopeGroupId();
		DynamicQuery dynamicQuery = BulletinLocalServiceUtil.dynamicQuery();
		dynamicQuery.add(PropertyFactoryUtil.forName("groupId").eq(groupId));
		try {
			// The keywords parameter defaults to an empty string, so a request without it yields a
			// query filtered by group only.
			String keywords = ParamUtil.getString(httpServletRequest, "keywords", "");
			if (_log.isDebugEnabled()) {
				_log.debug("keywords: " + keywords);
			}
			// criterias
			List<Criterion> criterias = new LinkedList<Criterion>();
			if (Validator.isNotNull(keywords)) {
				// use disjuncion
				Disjunction disjuncion = RestrictionsFactoryUtil.disjunction();
				disjuncion.add(RestrictionsFactoryUtil.ilike("name", "%" + keywords + "%"));
				disjuncion.add(RestrictionsFactoryUtil.ilike("subject", "%" + keywords + "%"));
				criterias.add(disjuncion);
			}
			// agregar criterias
			for (Criterion criterion : criterias) {
				dynamicQuery.add(criterion);
			}
		} catch (Exception e) {
			// If building the keyword criteria fails, the error is logged and the query is
			// returned with only the group restriction.
			_log.error(e);
		}
		return dynamicQuery;
	}
}
