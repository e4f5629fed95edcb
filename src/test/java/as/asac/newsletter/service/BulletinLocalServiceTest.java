/*
 * Checks the Bulletin local service. It covers adding a bulletin with a localized name and asset
 * fields, copying asset title and visibility to the asset entry on update, and the checkBulletins
 * pass over hidden bulletins whose publish date is due. It also covers uuid and group lookups,
 * deletion, and keyword search. _addBulletin puts every bulletin into the test's group with
 * category 5 and a publish time in milliseconds.
 */
package as.asac.newsletter.service;

import as.asac.newsletter.model.Bulletin;

import com.liferay.asset.kernel.model.AssetEntry;
import com.liferay.asset.kernel.service.AssetEntryLocalServiceUtil;
import com.liferay.portal.kernel.dao.orm.QueryUtil;
import com.liferay.portal.kernel.util.HashMapBuilder;
import com.liferay.portal.kernel.util.LocaleUtil;
import com.liferay.portal.kernel.workflow.WorkflowConstants;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

import org.springframework.mock.web.MockHttpServletRequest;

public class BulletinLocalServiceTest extends BaseLocalServiceTestCase {

	@Test
	public void testAddAndUpdateBulletin() throws Exception {
		Bulletin bulletin = _addBulletin("Weekly", "Subject", false, 1000);

		Bulletin stored = BulletinLocalServiceUtil.getBulletin(
			bulletin.getBulletinId());

		Assertions.assertEquals(groupId, stored.getGroupId());
		Assertions.assertEquals("editor", stored.getUserName());
		// The name was stored under LocaleUtil.US only.
		Assertions.assertEquals("Weekly", stored.getName(LocaleUtil.US));

		// Changes only the model in memory; it is never saved. The map still ends up holding both
		// locales.
		stored.setName("Semanal", LocaleUtil.SPAIN);

		Assertions.assertEquals(
			HashMapBuilder.put(
				LocaleUtil.SPAIN, "Semanal"
			).put(
				LocaleUtil.US, "Weekly"
			).build(),
			stored.getNameMap());

		AssetEntry assetEntry = _fetchAssetEntry(bulletin);

		// With no asset title set, the entry's title is expected to be the US name. Its publish
		// date is the 1000 ms given to _addBulletin.
		Assertions.assertEquals("Weekly", assetEntry.getTitle());
		Assertions.assertArrayEquals(
			new long[] {5}, assetEntry.getCategoryIds());
		Assertions.assertFalse(assetEntry.isVisible());
		Assertions.assertEquals(new Date(1000), assetEntry.getPublishDate());

		// These fields live on the bulletin. updateBulletin is expected to carry them over to the
		// asset entry.
		stored.setAssetTitle("Title", LocaleUtil.US);
		stored.setAssetVisible(true);

		BulletinLocalServiceUtil.updateBulletin(stored, createServiceContext());

		assetEntry = _fetchAssetEntry(bulletin);

		Assertions.assertEquals("Title", assetEntry.getTitle());
		Assertions.assertTrue(assetEntry.isVisible());
	}

	@Test
	public void testCheckBulletins() throws Exception {
		long now = System.currentTimeMillis();

		// "Due" is hidden with a publish time a minute ago, "Later" is hidden with one a minute
		// ahead, and "Shown" is already visible. After checkBulletins only "Due" is expected to
		// become visible and approved, with a status date set. "Shown" keeps a null status date,
		// so bulletins that are already visible are left alone.
		Bulletin due = _addBulletin("Due", "Subject", false, now - 60000);
		Bulletin later = _addBulletin("Later", "Subject", false, now + 60000);
		Bulletin visible = _addBulletin("Shown", "Subject", true, now - 60000);

		BulletinLocalServiceUtil.checkBulletins();

		due = BulletinLocalServiceUtil.getBulletin(due.getBulletinId());

		Assertions.assertTrue(due.getAssetVisible());
		Assertions.assertEquals(
			WorkflowConstants.STATUS_APPROVED, due.getAssetStatus());
		Assertions.assertNotNull(due.getAssetStatusDate());
		Assertions.assertEquals(groupId, due.getGroupId());
		Assertions.assertTrue(_fetchAssetEntry(due).isVisible());
		Assertions.assertFalse(
			BulletinLocalServiceUtil.getBulletin(
				later.getBulletinId()
			).getAssetVisible());
		Assertions.assertNull(
			BulletinLocalServiceUtil.getBulletin(
				visible.getBulletinId()
			).getAssetStatusDate());
	}

	@Test
	public void testDeleteAndLookups() throws Exception {
		Bulletin weekly = _addBulletin("Weekly", "Subject", true, 0);
		Bulletin monthly = _addBulletin("Monthly", "Subject", true, 0);

		Assertions.assertEquals(
			weekly,
			BulletinLocalServiceUtil.fetchByUuidAndGroupId(
				weekly.getUuid(), groupId));
		// Expected in the order they were added. Range 1 to 2 gives the second bulletin only.
		Assertions.assertEquals(
			Arrays.asList(weekly, monthly),
			BulletinLocalServiceUtil.getByGroupId(groupId));
		Assertions.assertEquals(
			Arrays.asList(monthly),
			BulletinLocalServiceUtil.getByGroupId(groupId, 1, 2, null));

		BulletinLocalServiceUtil.deleteBulletin(weekly.getBulletinId());

		Assertions.assertNull(
			BulletinLocalServiceUtil.fetchByUuidAndGroupId(
				weekly.getUuid(), groupId));
		Assertions.assertNull(_fetchAssetEntry(weekly));
		// Deleting an id that no longer exists is expected to return null rather than throw.
		Assertions.assertNull(
			BulletinLocalServiceUtil.deleteBulletin(weekly.getBulletinId()));
	}

	@Test
	public void testSearchBulletins() throws Exception {
		// "news" matches the name "Weekly News" and the subject "Latest NEWS", ignoring case, but
		// not "Daily"/"Music". Empty keywords return all three. Page 0 to 1 holds one bulletin
		// while the total in slot 1 stays 2.
		Bulletin weekly = _addBulletin("Weekly News", "Sports", true, 0);
		Bulletin monthly = _addBulletin("Monthly", "Latest NEWS", true, 0);

		_addBulletin("Daily", "Music", true, 0);

		Assertions.assertEquals(
			Arrays.asList(weekly, monthly), _search("news"));
		Assertions.assertEquals(3, _search("").size());

		Object[] result = BulletinLocalServiceUtil.searchBulletins(
			_createRequest("news"), createServiceContext(), 0, 1, null);

		Assertions.assertEquals(1, ((List<?>)result[0]).size());
		Assertions.assertEquals(2, result[1]);
	}

	private Bulletin _addBulletin(
			String name, String subject, boolean visible, long publishTime)
		throws Exception {

		Bulletin bulletin = BulletinLocalServiceUtil.createBulletin(0);

		bulletin.setName(name, LocaleUtil.US);
		bulletin.setSubject(subject);
		bulletin.setAssetVisible(visible);
		bulletin.setAssetPublishDate(new Date(publishTime));

		return BulletinLocalServiceUtil.addBulletin(
			bulletin, createServiceContext(5));
	}

	private MockHttpServletRequest _createRequest(String keywords) {
		MockHttpServletRequest mockHttpServletRequest = createRequest();

		mockHttpServletRequest.setParameter("keywords", keywords);

		return mockHttpServletRequest;
	}

	private AssetEntry _fetchAssetEntry(Bulletin bulletin) {
		return AssetEntryLocalServiceUtil.fetchEntry(
			Bulletin.class.getName(), bulletin.getBulletinId());
	}

	private List<?> _search(String keywords) throws Exception {
		Object[] result = BulletinLocalServiceUtil.searchBulletins(
			_createRequest(keywords), createServiceContext(),
			QueryUtil.ALL_POS, QueryUtil.ALL_POS, null);

		return (List<?>)result[0];
	}

}
