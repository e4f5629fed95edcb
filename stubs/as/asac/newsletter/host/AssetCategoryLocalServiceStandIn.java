/**
 * Stand-in for the portal's AssetCategoryLocalService: categories stored as
 * rows of the portal's own AssetCategory table, through the portal's own
 * mapping of it, and the dynamic queries over them.
 */

package as.asac.newsletter.host;

import com.liferay.asset.kernel.model.AssetCategory;
import com.liferay.portal.kernel.dao.orm.DynamicQuery;
import com.liferay.portal.kernel.dao.orm.DynamicQueryFactoryUtil;
import com.liferay.portal.kernel.dao.orm.Session;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.service.persistence.impl.BasePersistenceImpl;
import com.liferay.portal.kernel.util.PortalClassLoaderUtil;
import com.liferay.portal.kernel.uuid.PortalUUIDUtil;
import com.liferay.portlet.asset.model.impl.AssetCategoryImpl;

import java.util.Date;
import java.util.List;

public class AssetCategoryLocalServiceStandIn {

	public AssetCategoryLocalServiceStandIn(
		CounterLocalServiceStandIn counterLocalServiceStandIn,
		BasePersistenceImpl<AssetCategory> basePersistenceImpl) {

		_counterLocalServiceStandIn = counterLocalServiceStandIn;
		_basePersistenceImpl = basePersistenceImpl;
	}

	public AssetCategory addCategory(
		long userId, long groupId, String title, long vocabularyId,
		ServiceContext serviceContext) {

		// The category is saved without the portal AssetCategoryLocalService's name validation,
		// duplicate-name check or resource creation. The real service throws on an invalid name or
		// one repeated under the same parent in a vocabulary.
		AssetCategory assetCategory = new AssetCategoryImpl();

		assetCategory.setUuid(PortalUUIDUtil.generate());
		assetCategory.setCategoryId(
			_counterLocalServiceStandIn.increment(
				AssetCategory.class.getName()));
		assetCategory.setGroupId(groupId);
		assetCategory.setCompanyId(serviceContext.getCompanyId());
		assetCategory.setUserId(userId);
		assetCategory.setCreateDate(new Date());
		assetCategory.setModifiedDate(new Date());
		assetCategory.setName(title);
		assetCategory.setTitle(title);
		assetCategory.setVocabularyId(vocabularyId);

		Session session = _basePersistenceImpl.openSession();

		session.save(assetCategory);

		return assetCategory;
	}

	public DynamicQuery dynamicQuery() {
		return DynamicQueryFactoryUtil.forClass(
			AssetCategory.class, PortalClassLoaderUtil.getClassLoader());
	}

	public <T> List<T> dynamicQuery(DynamicQuery dynamicQuery) {
		return _basePersistenceImpl.findWithDynamicQuery(dynamicQuery);
	}

	public long dynamicQueryCount(DynamicQuery dynamicQuery) {
		return _basePersistenceImpl.countWithDynamicQuery(dynamicQuery);
	}

	private final BasePersistenceImpl<AssetCategory> _basePersistenceImpl;
	private final CounterLocalServiceStandIn _counterLocalServiceStandIn;

}
