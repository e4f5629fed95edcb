/**
 * Stand-in for the portal's AssetEntryLocalService: the asset entries of the
 * module's models, with their categories and tags, kept in memory and queried
 * by group, class name, any category and visibility.
 */

package as.asac.newsletter.host;

import com.liferay.asset.kernel.model.AssetEntry;
import com.liferay.asset.kernel.service.persistence.AssetEntryQuery;
import com.liferay.portal.kernel.util.ArrayUtil;
import com.liferay.portlet.asset.model.impl.AssetEntryImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AssetEntryLocalServiceStandIn {

	public AssetEntryLocalServiceStandIn(
		CounterLocalServiceStandIn counterLocalServiceStandIn,
		ClassNameLocalServiceStandIn classNameLocalServiceStandIn) {

		_counterLocalServiceStandIn = counterLocalServiceStandIn;
		_classNameLocalServiceStandIn = classNameLocalServiceStandIn;
	}

	public void deleteEntry(String className, long classPK) {
		_entries.remove(_getKey(className, classPK));
	}

	public AssetEntry fetchEntry(String className, long classPK) {
		return _entries.get(_getKey(className, classPK));
	}

	public List<AssetEntry> getEntries(AssetEntryQuery assetEntryQuery) {
		List<AssetEntry> entries = new ArrayList<>();

		for (StoredAssetEntry entry : _entries.values()) {
			// Only group ids, class name ids, any-category ids and visibility are applied; the
			// query's other filters, its ordering and its start and end range are ignored, unlike
			// the portal, which honours them.
			if (_matchesAny(
					assetEntryQuery.getGroupIds(),
					new long[] {entry.getGroupId()}) &&
				_matchesAny(
					assetEntryQuery.getClassNameIds(),
					new long[] {entry.getClassNameId()}) &&
				_matchesAny(
					assetEntryQuery.getAnyCategoryIds(),
					entry.getCategoryIds()) &&
				((assetEntryQuery.isVisible() == null) ||
				 (assetEntryQuery.isVisible() == entry.isVisible()))) {

				entries.add(entry);
			}
		}

		return entries;
	}

	public int getEntriesCount(AssetEntryQuery assetEntryQuery) {
		List<AssetEntry> entries = getEntries(assetEntryQuery);

		return entries.size();
	}

	/**
	 * Only some arguments are stored: start, end and expiration dates, summary, url, layoutUuid,
	 * height and width are ignored, whereas the portal's service saves them on the entry.
	 */
	public AssetEntry updateEntry(
		long userId, long groupId, Date createDate, Date modifiedDate,
		String className, long classPK, String classUuid, long classTypeId,
		long[] categoryIds, String[] tagNames, boolean listable,
		boolean visible, Date startDate, Date endDate, Date publishDate,
		Date expirationDate, String mimeType, String title, String description,
		String summary, String url, String layoutUuid, int height, int width,
		Double priority) {

		StoredAssetEntry entry = _entries.computeIfAbsent(
			_getKey(className, classPK),
			key -> {
				StoredAssetEntry storedAssetEntry = new StoredAssetEntry();

				storedAssetEntry.setEntryId(
					_counterLocalServiceStandIn.increment(
						AssetEntry.class.getName()));
				storedAssetEntry.setClassNameId(
					_classNameLocalServiceStandIn.getClassNameId(className));
				storedAssetEntry.setClassPK(classPK);

				return storedAssetEntry;
			});

		entry.setUserId(userId);
		entry.setGroupId(groupId);
		entry.setCreateDate(createDate);
		entry.setModifiedDate(modifiedDate);
		entry.setClassUuid(classUuid);
		entry.setClassTypeId(classTypeId);
		entry.setListable(listable);
		entry.setVisible(visible);
		entry.setPublishDate(publishDate);
		entry.setMimeType(mimeType);
		entry.setTitle(title);
		entry.setDescription(description);
		entry.setPriority((priority == null) ? 0 : priority);

		if (categoryIds != null) {
			entry._categoryIds = categoryIds;
		}

		if (tagNames != null) {
			entry._tagNames = tagNames;
		}

		return entry;
	}

	private String _getKey(String className, long classPK) {
		return className + "#" + classPK;
	}

	private boolean _matchesAny(long[] values, long[] entryValues) {
		if (ArrayUtil.isEmpty(values)) {
			return true;
		}

		for (long entryValue : entryValues) {
			if (ArrayUtil.contains(values, entryValue)) {
				return true;
			}
		}

		return false;
	}

	private final ClassNameLocalServiceStandIn _classNameLocalServiceStandIn;
	private final CounterLocalServiceStandIn _counterLocalServiceStandIn;
	private final Map<String, StoredAssetEntry> _entries =
		new ConcurrentHashMap<>();

	private static class StoredAssetEntry extends AssetEntryImpl {

		@Override
		public long[] getCategoryIds() {
			return _categoryIds;
		}

		@Override
		public String[] getTagNames() {
			return _tagNames;
		}

		private long[] _categoryIds = new long[0];
		private String[] _tagNames = new String[0];

	}

}
