/*
 * Checks the Addresse local service against the running host. Adding is expected to build an asset
 * entry titled from name, surname and email, carrying the service context's categories and visible
 * only while the addresse is active. The tests also cover deletion, lookups, the request-driven
 * search and the category search. Each test creates its own addresses through the base class's
 * addAddresse, in the group that class gives the test instance, so group-scoped counts see only
 * that test's rows.
 */
package as.asac.newsletter.service;

import as.asac.newsletter.model.Addresse;

import com.liferay.asset.kernel.model.AssetCategory;
import com.liferay.asset.kernel.model.AssetEntry;
import com.liferay.asset.kernel.service.AssetCategoryLocalServiceUtil;
import com.liferay.asset.kernel.service.AssetEntryLocalServiceUtil;
import com.liferay.counter.kernel.service.CounterLocalServiceUtil;
import com.liferay.portal.kernel.dao.orm.OrderFactoryUtil;
import com.liferay.portal.kernel.dao.orm.QueryUtil;
import com.liferay.portal.kernel.util.OrderByComparatorFactoryUtil;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

import org.springframework.mock.web.MockHttpServletRequest;

public class AddresseLocalServiceTest extends BaseLocalServiceTestCase {

	@Test
	public void testAddAddresse() throws Exception {
		Addresse addresse = addAddresse("Ana", "ana@example.com", true, 5);

		Addresse stored = AddresseLocalServiceUtil.getAddresse(
			addresse.getAddresseId());

		Assertions.assertEquals(COMPANY_ID, stored.getCompanyId());
		Assertions.assertEquals(groupId, stored.getGroupId());
		// Matches the name the base class gave when adding its shared user.
		Assertions.assertEquals("editor", stored.getUserName());
		Assertions.assertNotNull(stored.getCreateDate());

		AssetEntry assetEntry = _fetchAssetEntry(addresse);

		// Built as name, the "Surname" that addAddresse always sets, " - ", then the email.
		Assertions.assertEquals(
			"Ana Surname - ana@example.com", assetEntry.getTitle());
		// The 5 reaches the asset entry through addAddresse's varargs, which become the service
		// context's category ids.
		Assertions.assertArrayEquals(
			new long[] {5}, assetEntry.getCategoryIds());
		Assertions.assertTrue(assetEntry.isVisible());
	}

	@Test
	public void testDeleteAddresse() throws Exception {
		Addresse addresse = addAddresse("Ana", "ana@example.com", true);

		// deleteAddresse is expected to return the removed model, and afterwards both the row and
		// its asset entry are gone.
		Assertions.assertEquals(
			addresse,
			AddresseLocalServiceUtil.deleteAddresse(addresse.getAddresseId()));

		Assertions.assertNull(
			AddresseLocalServiceUtil.fetchAddresse(addresse.getAddresseId()));
		Assertions.assertNull(_fetchAssetEntry(addresse));
	}

	@Test
	public void testGetAddressesByCategoryIds() throws Exception {
		Addresse addresse = addAddresse("Ana", "ana@example.com", true, 5);

		addAddresse("Bea", "bea@example.com", true, 7);

		// Ana carries category 5 and Bea carries 7. Ids {5, 6} are expected to match an addresse
		// in any one of them, so only Ana is returned. An empty array is expected to apply no
		// category filter and returns both. Ids {6} match nobody.
		Assertions.assertEquals(
			Arrays.asList(addresse),
			AddresseLocalServiceUtil.getAddressesByCategoryIds(
				new long[] {5, 6}, groupId));
		Assertions.assertEquals(
			2,
			AddresseLocalServiceUtil.getAddressesByCategoryIds(
				new long[0], groupId
			).size());
		Assertions.assertEquals(
			0,
			AddresseLocalServiceUtil.getAddressesByCategoryIds(
				new long[] {6}, groupId
			).size());
		// The count takes only a category id, with no group.
		Assertions.assertEquals(
			1, AddresseLocalServiceUtil.countAddressesByCategoryId(7));
	}

	@Test
	public void testLookups() throws Exception {
		Addresse bea = addAddresse("Bea", "bea@example.com", true);
		Addresse ana = addAddresse("Ana", "ana@example.com", true);

		Assertions.assertEquals(
			ana,
			AddresseLocalServiceUtil.getByEmailAndGroupId(
				"ana@example.com", groupId));
		// With no comparator the addresses are expected in the order they were added, Bea first.
		// Sorting by name ascending over range 0 to 1 leaves only Ana.
		Assertions.assertEquals(
			Arrays.asList(bea, ana),
			AddresseLocalServiceUtil.getByGroupId(groupId));
		Assertions.assertEquals(
			Arrays.asList(ana),
			AddresseLocalServiceUtil.getByGroupId(
				groupId, 0, 1,
				OrderByComparatorFactoryUtil.create(
					"newsletter_Addresse", "name", true)));
		Assertions.assertEquals(
			bea,
			AddresseLocalServiceUtil.fetchByAddresseUuidAndGroupId(
				bea.getUuid(), groupId));
		// The same uuid is not found under another group, so the uuid lookup is scoped by group.
		Assertions.assertNull(
			AddresseLocalServiceUtil.fetchByAddresseUuidAndGroupId(
				bea.getUuid(), groupId + 1));
	}

	@Test
	public void testSearchAddresses() throws Exception {
		Addresse ana = addAddresse("Ana", "ana@example.com", true, 5);
		Addresse bea = addAddresse("Bea", "bea@example.com", false);

		// Only Ana gets a gender, city and birth date. Every filter on these fields can therefore
		// match her alone. new Date(0) is 1970-01-01 00:00 UTC.
		ana.setGender("female");
		ana.setAddressCity("Oviedo");
		ana.setBirthDate(new Date(0));

		AddresseLocalServiceUtil.updateAddresse(ana);

		// "ANA" is expected to find "Ana", so the text match ignores case.
		Assertions.assertEquals(Arrays.asList(ana), _search("text", "ANA"));
		Assertions.assertEquals(
			Arrays.asList(bea), _search("keywords", "bea"));
		Assertions.assertEquals(Arrays.asList(bea), _search("active", "false"));
		// "all" is expected to turn the active filter off, so both addresses are returned.
		Assertions.assertEquals(2, _search("active", "all").size());
		Assertions.assertEquals(
			Arrays.asList(ana), _search("gender", "female"));
		// "vied" is only part of "Oviedo", so the city filter matches substrings.
		Assertions.assertEquals(
			Arrays.asList(ana), _search("addressCity", "vied"));
		Assertions.assertEquals(
			Arrays.asList(ana), _search("selectedCategoryIds", "5"));
		Assertions.assertEquals(0, _search("selectedCategoryIds", "6").size());
		// The request's time zone is UTC. Ana's birth date therefore falls on 1970-01-01, which
		// lies inside a range whose end is that same day. A range starting on 1970-01-02 excludes
		// her. A from date given without a to date is expected not to filter at all.
		Assertions.assertEquals(
			Arrays.asList(ana),
			_search("birthdayFrom", "1969-12-31", "birthdayTo", "1970-01-01"));
		Assertions.assertEquals(
			0,
			_search(
				"birthdayFrom", "1970-01-02", "birthdayTo", "1971-01-01"
			).size());
		Assertions.assertEquals(
			2, _search("birthdayFrom", "1970-01-02").size());

		// The result holds the page in slot 0 and the total count in slot 1. Names sorted
		// descending put Bea before Ana, so page 0 to 1 is [bea] while the total stays 2.
		Object[] result = AddresseLocalServiceUtil.searchAddresses(
			createRequest(), createServiceContext(), 0, 1,
			OrderByComparatorFactoryUtil.create(
				"newsletter_Addresse", "name", false));

		Assertions.assertEquals(Arrays.asList(bea), result[0]);
		Assertions.assertEquals(2, result[1]);
	}

	@Test
	public void testSearchCategories() throws Exception {
		// Three categories go into vocabulary 300 and "Sportswear" goes into 301, so the
		// vocabulary filter must exclude it. "SPORT" matches "Sports" and "Sport news" but not
		// "Music", ignoring case, for a count of 2. Sorted ascending by name, "Sport news" comes
		// before "Sports" because a space sorts below "s", so page 0 to 1 holds "Sport news".
		for (String title : new String[] {"Sports", "Sport news", "Music"}) {
			AssetCategoryLocalServiceUtil.addCategory(
				user.getUserId(), groupId, title, 300, createServiceContext());
		}

		AssetCategoryLocalServiceUtil.addCategory(
			user.getUserId(), groupId, "Sportswear", 301,
			createServiceContext());

		List<AssetCategory> assetCategories =
			AddresseLocalServiceUtil.searchCategories(
				300, "SPORT", groupId, 0, 1, null,
				OrderFactoryUtil.asc("name"));

		Assertions.assertEquals(1, assetCategories.size());
		Assertions.assertEquals(
			"Sport news", assetCategories.get(0).getName());
		Assertions.assertEquals(
			2,
			AddresseLocalServiceUtil.searchCategoriesCount(
				300, "sport", groupId));
	}

	@Test
	public void testUpdateAddresse() throws Exception {
		Addresse addresse = addAddresse("Ana", "ana@example.com", true, 7, 9);

		addresse.setActive(false);

		// With the flag true, category 5 is expected to be added to the existing 7 and 9, giving
		// {5, 7, 9}. With false, the categories are replaced, giving {5}. The asset entry also
		// turns invisible once active is false.
		AddresseLocalServiceUtil.updateAddresse(
			addresse, createServiceContext(5), true);

		AssetEntry assetEntry = _fetchAssetEntry(addresse);

		Assertions.assertArrayEquals(
			new long[] {5, 7, 9}, assetEntry.getCategoryIds());
		Assertions.assertFalse(assetEntry.isVisible());

		AddresseLocalServiceUtil.updateAddresse(
			addresse, createServiceContext(5), false);

		Assertions.assertArrayEquals(
			new long[] {5}, _fetchAssetEntry(addresse).getCategoryIds());

		addresse.setName("Changed");

		// The unsubscribe update is expected to keep the categories at {5} despite context 6,
		// while still storing the new name.
		AddresseLocalServiceUtil.updateAddresseUnsuscribe(
			addresse, createServiceContext(6));

		Assertions.assertArrayEquals(
			new long[] {5}, _fetchAssetEntry(addresse).getCategoryIds());
		Assertions.assertEquals(
			"Changed",
			AddresseLocalServiceUtil.getAddresse(
				addresse.getAddresseId()
			).getName());

		// This addresse is stored through the one-argument addAddresse, with no service context.
		// The later update is expected to leave its asset entry holding only category 5.
		Addresse withoutAssetEntry = AddresseLocalServiceUtil.createAddresse(
			CounterLocalServiceUtil.increment(Addresse.class.getName()));

		withoutAssetEntry.setGroupId(groupId);

		AddresseLocalServiceUtil.addAddresse(withoutAssetEntry);

		AddresseLocalServiceUtil.updateAddresse(
			withoutAssetEntry, createServiceContext(5), true);

		Assertions.assertArrayEquals(
			new long[] {5},
			_fetchAssetEntry(withoutAssetEntry).getCategoryIds());
	}

	private AssetEntry _fetchAssetEntry(Addresse addresse) {
		return AssetEntryLocalServiceUtil.fetchEntry(
			Addresse.class.getName(), addresse.getAddresseId());
	}

	/**
	 * Takes name/value pairs in turn. An odd count throws ArrayIndexOutOfBoundsException when
	 * parameters[i + 1] is read. ALL_POS on both bounds turns paging off.
	 */
	private List<Addresse> _search(String... parameters) throws Exception {
		MockHttpServletRequest mockHttpServletRequest = createRequest();

		for (int i = 0; i < parameters.length; i += 2) {
			mockHttpServletRequest.setParameter(
				parameters[i], parameters[i + 1]);
		}

		Object[] result = AddresseLocalServiceUtil.searchAddresses(
			mockHttpServletRequest, createServiceContext(), QueryUtil.ALL_POS,
			QueryUtil.ALL_POS, null);

		return (List<Addresse>)result[0];
	}

}
