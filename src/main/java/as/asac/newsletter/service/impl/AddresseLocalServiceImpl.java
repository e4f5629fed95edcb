/*
 * Keeps newsletter Addresse records and their Liferay asset entries, search index and category
 * links in step, and answers category, group and request-driven searches over them. Add, update
 * and unsubscribe-update each write the row through addressePersistence first and then reindex it,
 * and add and update also write the matching asset entry in between. Category filtering always
 * goes through asset entries: the asset entries that carry the categories are looked up first, and
 * their classPKs become an "in" restriction on addresseId. searchAddresses builds its query from
 * HTTP request parameters and the request's ThemeDisplay, so it needs a portal request.
 */
package as.asac.newsletter.service.impl;

import as.asac.newsletter.model.Addresse;
import as.asac.newsletter.service.AddresseLocalServiceUtil;
import as.asac.newsletter.service.accessor.AssetEntryClassPKAccessor;
import as.asac.newsletter.service.base.AddresseLocalServiceBaseImpl;

import com.liferay.asset.kernel.model.AssetCategory;
import com.liferay.asset.kernel.model.AssetEntry;
import com.liferay.asset.kernel.service.AssetCategoryLocalServiceUtil;
import com.liferay.asset.kernel.service.AssetEntryLocalServiceUtil;
import com.liferay.asset.kernel.service.persistence.AssetEntryQuery;
import com.liferay.counter.kernel.service.CounterLocalServiceUtil;
import com.liferay.petra.string.StringPool;
import com.liferay.portal.aop.AopService;
import com.liferay.portal.kernel.dao.orm.Conjunction;
import com.liferay.portal.kernel.dao.orm.Criterion;
import com.liferay.portal.kernel.dao.orm.Disjunction;
import com.liferay.portal.kernel.dao.orm.DynamicQuery;
import com.liferay.portal.kernel.dao.orm.Order;
import com.liferay.portal.kernel.dao.orm.PropertyFactoryUtil;
import com.liferay.portal.kernel.dao.orm.QueryUtil;
import com.liferay.portal.kernel.dao.orm.RestrictionsFactoryUtil;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.ClassName;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.search.Indexable;
import com.liferay.portal.kernel.search.IndexableType;
import com.liferay.portal.kernel.search.Indexer;
import com.liferay.portal.kernel.search.IndexerRegistryUtil;
import com.liferay.portal.kernel.search.ParseException;
import com.liferay.portal.kernel.search.SearchException;
import com.liferay.portal.kernel.service.ClassNameLocalServiceUtil;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ArrayUtil;
import com.liferay.portal.kernel.util.ContentTypes;
import com.liferay.portal.kernel.util.GetterUtil;
import com.liferay.portal.kernel.util.ListUtil;
import com.liferay.portal.kernel.util.OrderByComparator;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.osgi.service.component.annotations.Component;

/**
 * OSGi service bound to the Addresse model class name; the generated base class supplies
 * addressePersistence, userLocalService, assetEntryLocalService and fetchAddresse.
 */
@Component(property = "model.class.name=as.asac.newsletter.model.Addresse", service = { AopService.class })
public class AddresseLocalServiceImpl extends AddresseLocalServiceBaseImpl {

	@Indexable(type = IndexableType.REINDEX)
	public Addresse addAddresse(Addresse addresse, ServiceContext serviceContext)
			throws SystemException, PortalException {

		_log.debug("addAddresse");

		Date now = new Date();

		// Throws PortalException before anything is written if the service context user does not
		// exist.
		User user = userLocalService.getUser(serviceContext.getUserId());

		// The primary key comes from the portal counter named after the Addresse class, so each
		// add consumes a new id even if a later step fails.
		addresse.setAddresseId(
				CounterLocalServiceUtil.increment(Addresse.class.getName()));

		// The same instant is used for both dates, so a freshly added Addresse has equal create
		// and modified dates.
		addresse.setCreateDate(now);
		addresse.setModifiedDate(now);

		// Company and scope group come from the service context, not from the passed object, so
		// any values set by the caller are overwritten.
		addresse.setCompanyId(serviceContext.getCompanyId());
		addresse.setGroupId(serviceContext.getScopeGroupId());
		addresse.setUserId(user.getUserId());
		addresse.setUserName(user.getScreenName());

		// Marks the entity as new so that update inserts it instead of merging an existing row.
		addresse.setNew(true);

		addressePersistence.update(addresse);

		if (_log.isDebugEnabled() && serviceContext.getAssetCategoryIds().length > 0)
			_log.debug("categoryIds: "
					+ StringUtil.merge(serviceContext.getAssetCategoryIds(), ","));

		// A failure here is only logged, so the row stays saved without an asset entry and without
		// categories or tags; updateAddresse copes with that case.
		try {

			// Visibility follows the active flag and the publish date is the create date. The
			// title is name, surname and email when a name is set: name "Ana" and surname "Ruiz"
			// give "Ana Ruiz - " followed by the email; with a blank name the title is blank.
			assetEntryLocalService.updateEntry(addresse.getUserId(),
					addresse.getGroupId(), addresse.getCreateDate(),
					addresse.getModifiedDate(), Addresse.class.getName(),
					addresse.getAddresseId(), addresse.getUuid(), 0,
					serviceContext.getAssetCategoryIds(),
					serviceContext.getAssetTagNames(), true, addresse.getActive(),
					null, null, addresse.getCreateDate(), null, ContentTypes.TEXT_HTML,
					Validator.isNotNull(addresse.getName())
							? addresse.getName() + " " + addresse.getSurname() + " - "
									+ addresse.getEmail()
							: StringPool.BLANK,
					StringPool.BLANK, null, null, null, 0, 0,
					serviceContext.getAssetPriority());

		} catch (Exception e) {

			_log.error(e);

		}

		// nullSafeGetIndexer returns a no-op indexer when none is registered, so reindex can be
		// called without a null check.
		Indexer<Addresse> indexer =
				IndexerRegistryUtil.nullSafeGetIndexer(Addresse.class);

		indexer.reindex(addresse);

		return addresse;

	}

	@Indexable(type = IndexableType.REINDEX)
	public Addresse updateAddresse(Addresse addresse, ServiceContext serviceContext,
			boolean mergeCategories) throws SystemException, PortalException {

		_log.debug("updateAddresse");

		Date now = new Date();

		// The modifying user also becomes the stored owner: userId and userName are replaced on
		// every update.
		User user = userLocalService.getUser(serviceContext.getUserId());

		long[] serviceContextCategoryIds = serviceContext.getAssetCategoryIds();
		// Stored category ids are read before anything changes, so that mergeCategories can add
		// them back.
		// An Addresse stored without an asset entry has no stored ids.
		AssetEntry assetEntry = assetEntryLocalService
				.fetchEntry(Addresse.class.getName(), addresse.getAddresseId());
		long[] assetEntryCategoryIds =
				(assetEntry != null) ? assetEntry.getCategoryIds() : new long[0];

		// Only the modified date moves; createDate keeps its stored value and is reused below as
		// the asset publish date.
		addresse.setModifiedDate(now);
		addresse.setUserId(user.getUserId());
		addresse.setUserName(user.getScreenName());

		// The merged instance returned by persistence replaces the argument and is the one written
		// to the asset entry and index.
		addresse = addressePersistence.update(addresse);

		if (_log.isDebugEnabled() && Validator.isNotNull(serviceContext.getAssetCategoryIds()))
			for (long categoryId : serviceContext.getAssetCategoryIds())
				_log.debug("Category Ids: " + categoryId);

		try {

			// With mergeCategories the stored category ids are appended to the requested ones;
			// otherwise the asset entry gets exactly the ids from the service context.
			// ArrayUtil.append does not remove repeats, so context ids {5} and stored ids {5, 7}
			// give {5, 5, 7}.
			if (mergeCategories && assetEntryCategoryIds.length > 0) {
				for (long assetEntryCategoryId : assetEntryCategoryIds)
					serviceContextCategoryIds = ArrayUtil.append(serviceContextCategoryIds, assetEntryCategoryId);
			}

			// Unlike addAddresse, the title here is the email alone, so after an update the asset
			// title no longer carries name and surname.
			assetEntryLocalService.updateEntry(addresse.getUserId(),
					addresse.getGroupId(), addresse.getCreateDate(),
					addresse.getModifiedDate(), Addresse.class.getName(),
					addresse.getAddresseId(), addresse.getUuid(), 0,
					serviceContextCategoryIds, serviceContext.getAssetTagNames(),
					true, addresse.getActive(), null, null, addresse.getCreateDate(),
					null, ContentTypes.TEXT_HTML, Validator.isNotNull(addresse.getEmail())
							? addresse.getEmail() : StringPool.BLANK,
					StringPool.BLANK, null, null, null, 0, 0,
					serviceContext.getAssetPriority());

		} catch (Exception e) {

			_log.error(e);

		}

		Indexer<Addresse> indexer =
				IndexerRegistryUtil.nullSafeGetIndexer(Addresse.class);

		indexer.reindex(addresse);

		return addresse;

	}

	// The row is removed before its asset entry. A PortalException from either step, such as a
	// missing row, is logged at debug level only. Returns the removed Addresse, or null when none
	// has this id.
	@Indexable(type = IndexableType.DELETE)
	@Override
	public Addresse deleteAddresse(long addresseId) throws SystemException {

		// Fetched before removal so the removed values can be returned and handed to the indexer.
		Addresse addresse = fetchAddresse(addresseId);

		try {

			addressePersistence.remove(addresseId);

			assetEntryLocalService.deleteEntry(Addresse.class.getName(),
					addresse.getAddresseId());

			Indexer<Addresse> indexer =
					IndexerRegistryUtil.nullSafeGetIndexer(Addresse.class);

			indexer.delete(addresse);

		} catch (PortalException e) {

			_log.debug(e);

		}

		return addresse;
	}

	// Matches categories of one vocabulary and group whose title contains keywords, ignoring case.
	// Rows come from start to end, ordered by orderDynamicQuery; orderByComparator only shows up
	// in debug output.
	public List<AssetCategory> searchCategories(long vocabularyId, String keywords,
			long groupId, int start, int end, OrderByComparator orderByComparator,
			Order orderDynamicQuery) throws SystemException {

		List<AssetCategory> entriesResults = new ArrayList<AssetCategory>();

		DynamicQuery dynamicQueryEntriesResults =
				AssetCategoryLocalServiceUtil.dynamicQuery();

		Conjunction conjunction = RestrictionsFactoryUtil.conjunction();
		// Wrapping keywords in % makes this a substring match: "news" also finds "Weekly
		// newsletter".
		conjunction
				.add(RestrictionsFactoryUtil.ilike("title", "%" + keywords + "%"));
		conjunction.add(RestrictionsFactoryUtil.eq("groupId", groupId));
		conjunction.add(RestrictionsFactoryUtil.eq("vocabularyId", vocabularyId));

		dynamicQueryEntriesResults.add(conjunction);

		dynamicQueryEntriesResults.setLimit(start, end);
		dynamicQueryEntriesResults.addOrder(orderDynamicQuery);
		entriesResults =
				AssetCategoryLocalServiceUtil.dynamicQuery(dynamicQueryEntriesResults);

		if (_log.isDebugEnabled()) {

			_log.debug("vocabularyId: " + vocabularyId);
			_log.debug("keywords: " + keywords);
			_log.debug("groupId: " + groupId);
			_log.debug("start: " + start);
			_log.debug("end: " + end);
			_log.debug("orderByComparator: " + orderByComparator.getOrderBy());
			_log.debug("orderDynamicQuery: " + orderDynamicQuery);
			_log.debug("entriesResults size: " + entriesResults.size());
		}

		return entriesResults;
	}

	// Counts with the same three restrictions as searchCategories, so the count is the total over
	// every page of that search.
	public int searchCategoriesCount(long vocabularyId, String keywords, long groupId)
			throws SystemException {

		int count = 0;

		DynamicQuery dynamicQueryEntriesResults =
				AssetCategoryLocalServiceUtil.dynamicQuery();

		Conjunction conjunction = RestrictionsFactoryUtil.conjunction();
		conjunction
				.add(RestrictionsFactoryUtil.ilike("title", "%" + keywords + "%"));
		conjunction.add(RestrictionsFactoryUtil.eq("groupId", groupId));
		conjunction.add(RestrictionsFactoryUtil.eq("vocabularyId", vocabularyId));

		dynamicQueryEntriesResults.add(conjunction);
		// The range covers every row, so nothing is left out of the count.
		dynamicQueryEntriesResults.setLimit(0, Integer.MAX_VALUE);

		count = (int) AssetCategoryLocalServiceUtil
				.dynamicQueryCount(dynamicQueryEntriesResults);

		if (_log.isDebugEnabled()) {

			_log.debug("vocabularyId: " + vocabularyId);
			_log.debug("keywords: " + keywords);
			_log.debug("groupId: " + groupId);
			_log.debug("count: " + count);
		}

		return count;
	}

	// Returns all Addresses of the group, narrowed to those carrying any of the given categories.
	// With an empty array there is no category filter. If the asset lookup throws, the error is
	// logged and rethrown as a SystemException.
	public List<Addresse> getAddressesByCategoryIds(long[] categoryIds, long groupId)
			throws SystemException {

		DynamicQuery dynamicQuery = AddresseLocalServiceUtil.dynamicQuery();
		dynamicQuery.add(PropertyFactoryUtil.forName("groupId").eq(groupId));

		List<Criterion> criterias = new LinkedList<Criterion>();

		if (categoryIds.length > 0) {

			try {

				// The Addresse class name id restricts the asset lookup to Addresse entries, since
				// other asset types can carry the same categories.
				ClassName addresseClassName = ClassNameLocalServiceUtil
						.getClassName(Addresse.class.getName());

				AssetEntryQuery assetEntryQuery = new AssetEntryQuery();
				assetEntryQuery.setGroupIds(new long[] { groupId });
				assetEntryQuery.setClassNameIds(new long[] { addresseClassName.getClassNameId() });
				assetEntryQuery.setAnyCategoryIds(categoryIds);

				// Counting first means the "in" restriction below is only built from a list that
				// has at least one classPK.
				if (AssetEntryLocalServiceUtil.getEntriesCount(assetEntryQuery) > 0) {

					List<AssetEntry> entries =
							AssetEntryLocalServiceUtil.getEntries(assetEntryQuery);

					if (_log.isDebugEnabled()) {

						_log.debug("Entries with categoriesIds:"
								+ StringUtil.merge(categoryIds) + " -> entries: "
								+ entries.size());
						_log.debug("ListUtil.toList :"
								+ ListUtil.toList(entries,
										new AssetEntryClassPKAccessor()));

					}

					// AssetEntryClassPKAccessor maps each asset entry to its classPK, which for
					// these entries is the addresseId.
					criterias.add(RestrictionsFactoryUtil.in("addresseId",
							ListUtil.toList(entries, new AssetEntryClassPKAccessor())));

				} else {

					// No entry has these categories: match an id that never exists
					List<Long> addresseIds = new ArrayList<Long>();
					addresseIds.add(0L);
					criterias.add(RestrictionsFactoryUtil.in("addresseId", addresseIds));
				}

			} catch (Exception e) {

				_log.error(e);

				throw new SystemException(e);

			}
		}

		for (Criterion criterion : criterias) {
			dynamicQuery.add(criterion);
		}

		// No range and no comparator, so every matching Addresse of the group comes back in the
		// database's order.
		List<Addresse> addresses =
				AddresseLocalServiceUtil.dynamicQuery(dynamicQuery, QueryUtil.ALL_POS,
						QueryUtil.ALL_POS, null);

		return addresses;

	}

	// Counts Addresse asset entries holding the category across all groups, since no group is set
	// on the query. A SystemException is logged and the method returns 0.
	public int countAddressesByCategoryId(long categoryId) throws SystemException {

		int addressesByCategoryCount = 0;

		long[] categoryIds = { categoryId };

		AssetEntryQuery assetEntryQuery = new AssetEntryQuery();
		assetEntryQuery.setAnyCategoryIds(categoryIds);
		assetEntryQuery.setClassName(Addresse.class.getName());

		try {

			addressesByCategoryCount =
					AssetEntryLocalServiceUtil.getEntriesCount(assetEntryQuery);

		} catch (SystemException e) {

			_log.error(e);

		}

		if (_log.isDebugEnabled()) {
			_log.debug("categoryId: " + categoryId);
			_log.debug("addressesByCategoryCount: " + addressesByCategoryCount);
		}

		return addressesByCategoryCount;

	}

	// Returns null both when no Addresse has this email in the group and when the lookup throws a
	// SystemException.
	public Addresse getByEmailAndGroupId(String email, long groupId) {

		try {

			return addressePersistence.fetchByEmailAndGroupId(email, groupId);

		} catch (SystemException e) {

			_log.debug(e);

		}

		return null;

	}

	// On a SystemException the method returns Collections.emptyList(), which is immutable, so
	// callers must not add to the result.
	public List<Addresse> getByGroupId(long groupId) {

		List<Addresse> addresses = Collections.emptyList();

		try {

			addresses = addressePersistence.findByGroupId(groupId);

		} catch (SystemException e) {

			_log.debug(e);
		}

		return addresses;

	}

	// start and end are passed through to persistence, so QueryUtil.ALL_POS for both returns the
	// whole group.
	public List<Addresse> getByGroupId(long groupId, int start, int end,
			OrderByComparator orderByComparator) {

		List<Addresse> addresses = Collections.emptyList();

		try {

			addresses =
					addressePersistence.findByGroupId(groupId, start, end, orderByComparator);

		} catch (SystemException e) {

			_log.debug(e);
		}

		return addresses;

	}

	// Looks up by uuid and group; null when none matches or when the lookup fails.
	public Addresse fetchByAddresseUuidAndGroupId(String addresseUuid, long groupId) {

		Addresse addresse = null;

		try {

			addresse = addressePersistence.fetchByUUID_G(addresseUuid, groupId);

		} catch (SystemException e) {

			_log.debug(e);
		}

		return addresse;

	}

	// Saves and reindexes like updateAddresse but leaves the asset entry alone, so its categories,
	// tags, title and visibility keep their earlier values.
	@Indexable(type = IndexableType.REINDEX)
	public Addresse updateAddresseUnsuscribe(Addresse addresse,
			ServiceContext serviceContext) throws SystemException, PortalException {

		Date now = new Date();

		User user = userLocalService.getUser(serviceContext.getUserId());

		addresse.setModifiedDate(now);
		addresse.setUserId(user.getUserId());
		addresse.setUserName(user.getScreenName());

		addresse = addressePersistence.update(addresse);

		Indexer<Addresse> indexer =
				IndexerRegistryUtil.nullSafeGetIndexer(Addresse.class);

		indexer.reindex(addresse);

		return addresse;

	}
	
	// Returns a two-element array: index 0 is the List of Addresse for the requested page and
	// index 1 the boxed Integer total. If either query throws, the error is logged, and whatever
	// values were set before the failure are returned.
	public Object[] searchAddresses(HttpServletRequest request, ServiceContext serviceContext,
			int start, int end, OrderByComparator orderByComparator) throws ParseException, SearchException {

		List<Addresse> result = new ArrayList<Addresse>();
		int total = 0;
		
		// Two identical queries are built, one for the page and one for the count, so paging and
		// ordering applied to the first do not reach the count.
		DynamicQuery searchDynamicQuery = getSearchAddressesDynamicQuery(request, serviceContext);
		DynamicQuery countDynamicQuery = getSearchAddressesDynamicQuery(request, serviceContext);

		try {

			result = AddresseLocalServiceUtil.dynamicQuery(searchDynamicQuery, start, end,
					orderByComparator);
			total = (int) AddresseLocalServiceUtil.dynamicQueryCount(countDynamicQuery);

		} catch (Exception e) {

			_log.error(e);

		}

		return new Object[] { result, total };

	}
	
	private DynamicQuery getSearchAddressesDynamicQuery(HttpServletRequest httpServletRequest,
			ServiceContext serviceContext) {
		
		// Requires the ThemeDisplay request attribute set by the portal; group, locale and time
		// zone all come from it.
		ThemeDisplay themeDisplay =
				(ThemeDisplay) httpServletRequest.getAttribute(WebKeys.THEME_DISPLAY);

		long groupId = themeDisplay.getScopeGroupId();
		
		// Birthday parameters are parsed as yyyy-MM-dd in the user's time zone, so "1990-04-15"
		// means midnight of that day where the user is.
		SimpleDateFormat simpleDateFormat =
				new SimpleDateFormat("yyyy-MM-dd", themeDisplay.getLocale());
		simpleDateFormat.setTimeZone(themeDisplay.getTimeZone());
		
		DynamicQuery dynamicQuery = AddresseLocalServiceUtil.dynamicQuery();
		dynamicQuery.add(PropertyFactoryUtil.forName("groupId").eq(groupId));

		try {

			String orderByCol =
					ParamUtil.getString(httpServletRequest, "orderByCol", "name");
			String orderByType =
					ParamUtil.getString(httpServletRequest, "orderByType", "desc");

			String text = ParamUtil.getString(httpServletRequest, "text", StringPool.BLANK);
			String addressCity =
					ParamUtil.getString(httpServletRequest, "addressCity", StringPool.BLANK);
			String gender = ParamUtil.getString(httpServletRequest, "gender", StringPool.BLANK);
			String active = ParamUtil.getString(httpServletRequest, "active", StringPool.BLANK);
			Date birthdayFrom = ParamUtil.getDate(httpServletRequest, "birthdayFrom",
					simpleDateFormat, null);
			Date birthdayTo = ParamUtil.getDate(httpServletRequest, "birthdayTo",
					simpleDateFormat, null);

			String keywords = ParamUtil.getString(httpServletRequest, "keywords", StringPool.BLANK);
			long[] selectedCategoryIds = ParamUtil.getLongValues(httpServletRequest, "selectedCategoryIds");

			String birthdayFromFormattedString = Validator.isNotNull(birthdayFrom)
					? simpleDateFormat.format(birthdayFrom) : StringPool.BLANK;
			String birthdayToFormattedString = Validator.isNotNull(birthdayTo)
					? simpleDateFormat.format(birthdayTo) : StringPool.BLANK;

			if (_log.isDebugEnabled()) {

				_log.debug("keywords: " + keywords);
				_log.debug("selectedCategoryIds: " + StringUtil.merge(selectedCategoryIds, ","));

				_log.debug("text: " + text);
				_log.debug("addressCity: " + addressCity);
				_log.debug("gender: " + gender);
				_log.debug("active: " + active);
				_log.debug("birthdayFromFormattedString: " + birthdayFromFormattedString);
				_log.debug("birthdayToFormattedString: " + birthdayToFormattedString);

			}
			
			// When no text is given, the keywords parameter is used in its place; if both are
			// given, text wins.
			if (Validator.isNull(text) && Validator.isNotNull(keywords)) text = keywords;
			
			List<Criterion> criterias = new LinkedList<Criterion>();

			// One search term is matched as a case-insensitive substring of name, surname or
			// email, and any one of them matching is enough.
			if (Validator.isNotNull(text)) {

				Disjunction disjunction = RestrictionsFactoryUtil.disjunction();
				disjunction.add(RestrictionsFactoryUtil.ilike("name", "%" + text + "%"));
				disjunction.add(RestrictionsFactoryUtil.ilike("surname", "%" + text + "%"));
				disjunction.add(RestrictionsFactoryUtil.ilike("email", "%" + text + "%"));

				criterias.add(disjunction);

			}

			// A blank value or "all" means no filter; any other value is read by
			// GetterUtil.getBoolean, so "true" filters for active Addresses and most other strings
			// for inactive ones.
			if (Validator.isNotNull(active) && !active.equals("all")) {

				criterias.add(
						RestrictionsFactoryUtil.eq("active", GetterUtil.getBoolean(active)));

			}

			// Gender must match exactly, while "all" or a blank value skips the filter.
			if (Validator.isNotNull(gender) && !gender.equals("all")) {

				criterias.add(RestrictionsFactoryUtil.eq("gender", gender));

			}

			if (Validator.isNotNull(addressCity)) {

				criterias.add(
						RestrictionsFactoryUtil.ilike("addressCity", "%" + addressCity + "%"));

			}
			
			// The birthday range is only applied when both bounds parse; both ends are inclusive,
			// so 1990-01-01 to 1990-12-31 covers that year. A single bound is ignored.
			if (Validator.isNotNull(birthdayFrom) && Validator.isNotNull(birthdayTo)) {

				criterias.add(RestrictionsFactoryUtil.ge("birthDate", birthdayFrom));
				criterias.add(RestrictionsFactoryUtil.le("birthDate", birthdayTo));

			}

			// Same category lookup as getAddressesByCategoryIds, limited to the current group and
			// to Addresse entries.
			if (selectedCategoryIds.length > 0) {


					ClassName addresseClassName = ClassNameLocalServiceUtil
							.getClassName(Addresse.class.getName());

					AssetEntryQuery assetEntryQuery = new AssetEntryQuery();
					assetEntryQuery.setGroupIds(new long[] { groupId });
					assetEntryQuery.setClassNameIds(new long[] { addresseClassName.getClassNameId() });
					assetEntryQuery.setAnyCategoryIds(selectedCategoryIds);

					if (AssetEntryLocalServiceUtil.getEntriesCount(assetEntryQuery) > 0) {

						List<AssetEntry> entries =
								AssetEntryLocalServiceUtil.getEntries(assetEntryQuery);

						if (_log.isDebugEnabled()) {

							_log.debug("Entries with categoriesIds:"
									+ StringUtil.merge(selectedCategoryIds) + " -> entries: "
									+ entries.size());
							_log.debug("ListUtil.toList :"
									+ ListUtil.toList(entries, new AssetEntryClassPKAccessor()));

						}

						criterias.add(RestrictionsFactoryUtil.in("addresseId",
								ListUtil.toList(entries, new AssetEntryClassPKAccessor())));

					} else {

						// No entry has these categories: match an id that never exists
						List<Long> addresseIds = new ArrayList<Long>();
						addresseIds.add(0L);
						criterias.add(RestrictionsFactoryUtil.in("addresseId", addresseIds));
					}

			}
			
			// Criteria are gathered first and added only here, so when any step above throws, the
			// returned query keeps just the group restriction and the search covers every Addresse
			// of the group.
			for (Criterion criterion : criterias) {
				dynamicQuery.add(criterion);
			}
			
		} catch (Exception e) {

			_log.error(e);

		}

		return dynamicQuery;

	}

	// One static logger shared by all instances; most failures in this service are only logged
	// through it.
	private static Log _log = LogFactoryUtil.getLog(AddresseLocalServiceImpl.class);

}
