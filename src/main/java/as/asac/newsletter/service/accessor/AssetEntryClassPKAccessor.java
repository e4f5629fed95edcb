package as.asac.newsletter.service.accessor;

import com.liferay.asset.kernel.model.AssetEntry;
import com.liferay.portal.kernel.util.Accessor;

/**
 * Gives the class PK of an asset entry, that is the primary key of the entity
 * the entry stands for.
 */
public class AssetEntryClassPKAccessor implements Accessor<AssetEntry, Long> {

	@Override
	public Long get(AssetEntry assetEntry) {
		return assetEntry.getClassPK();
	}

	@Override
	public Class<Long> getAttributeClass() {
		return Long.class;
	}

	@Override
	public Class<AssetEntry> getTypeClass() {
		return AssetEntry.class;
	}

}
