/*
 * Checks the Mailing local service. It links addresses to a mailing and unlinks them from either
 * service. Mailings are added, renamed and looked up by bulletin, schedule flag and group.
 * Deleting a mailing is expected to drop its links and mail entries but keep the addresse.
 * _addMailing stores mailings named "Weekly" in the test's group for a given bulletin id.
 */
package as.asac.newsletter.service;

import as.asac.newsletter.model.Addresse;
import as.asac.newsletter.model.Mailing;

import com.liferay.portal.kernel.util.OrderByComparatorFactoryUtil;

import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

public class MailingLocalServiceTest extends BaseLocalServiceTestCase {

	@Test
	public void testAddresseList() throws Exception {
		Mailing mailing = _addMailing(1, false);
		Addresse bea = addAddresse("Bea", "bea@example.com", true);
		Addresse ana = addAddresse("Ana", "ana@example.com", true);

		// Each call adds one mailing-addresse link, giving a count of 2. Sorted by name ascending,
		// page 0 to 1 holds Ana. The Addresse service is expected to see the same link.
		MailingLocalServiceUtil.addAddresse(
			mailing.getMailingId(), bea.getAddresseId());
		MailingLocalServiceUtil.addAddresse(
			mailing.getMailingId(), ana.getAddresseId());

		Assertions.assertEquals(
			2, MailingLocalServiceUtil.countAddresses(mailing.getMailingId()));
		Assertions.assertEquals(
			Arrays.asList(ana),
			MailingLocalServiceUtil.getAddresses(
				mailing.getMailingId(), 0, 1,
				OrderByComparatorFactoryUtil.create(
					"newsletter_Addresse", "name", true)));
		Assertions.assertTrue(
			AddresseLocalServiceUtil.hasMailingAddresse(
				mailing.getMailingId(), ana.getAddresseId()));

		// Removes one link only. Bea stays linked until deleteAddresses clears every link of the
		// mailing.
		MailingLocalServiceUtil.deleteAddresse(
			mailing.getMailingId(), ana.getAddresseId());

		Assertions.assertFalse(
			MailingLocalServiceUtil.containsAddresse(
				mailing.getMailingId(), ana.getAddresseId()));
		Assertions.assertEquals(
			Arrays.asList(bea),
			AddresseLocalServiceUtil.getMailingAddresses(
				mailing.getMailingId()));

		MailingLocalServiceUtil.deleteAddresses(mailing.getMailingId());

		Assertions.assertEquals(
			0, MailingLocalServiceUtil.countAddresses(mailing.getMailingId()));
	}

	@Test
	public void testAddUpdateAndLookups() throws Exception {
		// The first mailing is for bulletin 1 and scheduled; the second is for bulletin 2 and
		// unscheduled. Both are in the test's group.
		Mailing mailing = _addMailing(1, true);

		_addMailing(2, false);

		Assertions.assertEquals("editor", mailing.getUserName());

		mailing.setName("Renamed");

		MailingLocalServiceUtil.updateMailing(mailing, createServiceContext());

		Assertions.assertEquals(
			"Renamed",
			MailingLocalServiceUtil.getMailingByBulletinIdAndGroupId(
				1, groupId
			).getName());
		// No mailing exists for bulletin 3. The lookup is expected to return a mailing with id 0
		// rather than null.
		Assertions.assertEquals(
			0,
			MailingLocalServiceUtil.getMailingByBulletinIdAndGroupId(
				3, groupId
			).getMailingId());
		// getByScheduled takes no group, so other tests' mailings may appear and the check uses
		// contains.
		Assertions.assertTrue(
			MailingLocalServiceUtil.getByScheduled(
				true
			).contains(
				mailing
			));
		Assertions.assertEquals(
			2,
			MailingLocalServiceUtil.getByGroupId(
				groupId, 0, 5, null
			).size());
		Assertions.assertEquals(
			2, MailingLocalServiceUtil.countByGroupId(groupId));
		Assertions.assertEquals(
			mailing,
			MailingLocalServiceUtil.fetchByMailingIdAndGroupId(
				mailing.getMailingId(), groupId));
		Assertions.assertNull(
			MailingLocalServiceUtil.fetchByMailingIdAndGroupId(
				mailing.getMailingId(), groupId + 1));
		// Bulletin 1's only mailing is scheduled, so the count is 1 with true and 0 with false.
		Assertions.assertEquals(
			1,
			MailingLocalServiceUtil.countByBulletinIdScheduledAndGroupId(
				1, groupId, true));
		Assertions.assertEquals(
			0,
			MailingLocalServiceUtil.countByBulletinIdScheduledAndGroupId(
				1, groupId, false));

		// The delete is expected to report true, leaving only bulletin 2's mailing in the group.
		Assertions.assertTrue(
			MailingLocalServiceUtil.deleteByBulletinIdAndGroupId(1, groupId));
		Assertions.assertEquals(
			1, MailingLocalServiceUtil.countByGroupId(groupId));
	}

	@Test
	public void testDeleteMailing() throws Exception {
		Mailing mailing = _addMailing(1, false);
		Addresse addresse = addAddresse("Ana", "ana@example.com", true);

		MailingLocalServiceUtil.addAddresse(
			mailing.getMailingId(), addresse.getAddresseId());
		// Gives the mailing both a link and a mail entry, so the delete below can be checked for
		// removing each.
		MailEntryLocalServiceUtil.addMailEntry(
			mailing, addresse, "uuid", true, new Date(),
			createServiceContext());

		Assertions.assertEquals(
			mailing,
			MailingLocalServiceUtil.deleteMailing(mailing.getMailingId()));
		Assertions.assertNull(
			MailingLocalServiceUtil.fetchMailing(mailing.getMailingId()));
		Assertions.assertEquals(
			0, MailingLocalServiceUtil.countAddresses(mailing.getMailingId()));
		Assertions.assertEquals(
			0,
			MailEntryLocalServiceUtil.countByMailingId(mailing.getMailingId()));
		Assertions.assertNotNull(
			AddresseLocalServiceUtil.fetchAddresse(addresse.getAddresseId()));
		// Deleting again is expected to return null.
		Assertions.assertNull(
			MailingLocalServiceUtil.deleteMailing(mailing.getMailingId()));
	}

	private Mailing _addMailing(long bulletinId, boolean scheduled)
		throws Exception {

		Mailing mailing = MailingLocalServiceUtil.createMailing(0);

		mailing.setBulletinId(bulletinId);
		mailing.setName("Weekly");
		mailing.setScheduled(scheduled);

		return MailingLocalServiceUtil.addMailing(
			mailing, createServiceContext());
	}

}
