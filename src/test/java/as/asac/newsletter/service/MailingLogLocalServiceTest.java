/*
 * Checks the MailingLog local service. Logs are built from a mailing, a bulletin, an addresse and
 * a dispatched flag, then counted, read by page and deleted by mailing or by group.
 * _addMailingLogs adds one mailing and one log per new addresse.
 */
package as.asac.newsletter.service;

import as.asac.newsletter.model.Addresse;
import as.asac.newsletter.model.Bulletin;
import as.asac.newsletter.model.Mailing;
import as.asac.newsletter.model.MailingLog;

import com.liferay.portal.kernel.util.LocaleUtil;

import java.util.List;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

public class MailingLogLocalServiceTest extends BaseLocalServiceTestCase {

	@Test
	public void testAddMailingLog() throws Exception {
		Mailing mailing = _addMailingLogs(1);

		List<MailingLog> mailingLogs =
			MailingLogLocalServiceUtil.getByMailingIdAndGroupId(
				mailing.getMailingId(), groupId);

		MailingLog mailingLog = mailingLogs.get(0);

		// addMailingLog receives no service context. The expected user name is "default", not the
		// "editor" that the other services record.
		Assertions.assertEquals("default", mailingLog.getUserName());
		Assertions.assertEquals("Weekly", mailingLog.getMailingName());
		Assertions.assertEquals("news@example.com", mailingLog.getEmailFrom());
		Assertions.assertEquals(
			mailing.getMailingId() + "-0@example.com",
			mailingLog.getAddresseEmail());
		// Checked with contains rather than equality against the name set on the bulletin.
		Assertions.assertTrue(
			mailingLog.getBulletinName(
			).contains(
				"Weekly bulletin"
			));
		Assertions.assertTrue(mailingLog.getDispatched());
	}

	@Test
	public void testLookupsAndDeletes() throws Exception {
		// This gives three logs plus one, all in the test's group, for 4. Range 1 to 5 over the
		// first mailing's 3 logs gives 2, and range 0 to 3 over the group gives 3.
		Mailing mailing = _addMailingLogs(3);
		Mailing otherMailing = _addMailingLogs(1);

		Assertions.assertEquals(
			4, MailingLogLocalServiceUtil.countByGroupId(groupId));
		Assertions.assertEquals(
			3,
			MailingLogLocalServiceUtil.countByMailingIdAndGroupId(
				mailing.getMailingId(), groupId));
		Assertions.assertEquals(
			2,
			MailingLogLocalServiceUtil.getByMailingIdAndGroupId(
				mailing.getMailingId(), groupId, 1, 5, null
			).size());
		Assertions.assertEquals(
			3,
			MailingLogLocalServiceUtil.getByGroupId(
				groupId, 0, 3, null
			).size());

		// Removes only the first mailing's 3 logs, leaving 1; deleteByGroupId then removes that
		// one too.
		Assertions.assertTrue(
			MailingLogLocalServiceUtil.deleteByMailingIdAndGroupId(
				mailing.getMailingId(), groupId));
		Assertions.assertEquals(
			1, MailingLogLocalServiceUtil.countByGroupId(groupId));

		Assertions.assertTrue(
			MailingLogLocalServiceUtil.deleteByGroupId(groupId));
		Assertions.assertEquals(
			0,
			MailingLogLocalServiceUtil.countByMailingIdAndGroupId(
				otherMailing.getMailingId(), groupId));
	}

	private Mailing _addMailingLogs(int count) throws Exception {
		Mailing mailing = MailingLocalServiceUtil.createMailing(0);

		mailing.setName("Weekly");
		mailing.setEmail("news@example.com");

		mailing = MailingLocalServiceUtil.addMailing(
			mailing, createServiceContext());

		// The bulletin and each mail entry are only created in memory and never added. The logs
		// take their values from these objects.
		Bulletin bulletin = BulletinLocalServiceUtil.createBulletin(0);

		bulletin.setName("Weekly bulletin", LocaleUtil.US);

		for (int i = 0; i < count; i++) {
			// Putting the mailing id in the email keeps addresses of different mailings in the
			// same test distinct.
			Addresse addresse = addAddresse(
				"Ana", mailing.getMailingId() + "-" + i + "@example.com", true);

			MailingLogLocalServiceUtil.addMailingLog(
				MailEntryLocalServiceUtil.createMailEntry(0), mailing, bulletin,
				addresse, true);
		}

		return mailing;
	}

}
