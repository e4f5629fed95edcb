/*
 * Checks the MailEntry local service. Entries are added for one mailing per test instance, each
 * with a fresh addresse. Lookups by addresse and mailing, counting and bulk removal are expected
 * to work. The next-to-send queries are expected to return sending entries whose send date has
 * passed, in send date order.
 */
package as.asac.newsletter.service;

import as.asac.newsletter.model.Addresse;
import as.asac.newsletter.model.MailEntry;
import as.asac.newsletter.model.Mailing;

import com.liferay.portal.kernel.dao.orm.QueryUtil;
import com.liferay.portal.kernel.util.OrderByComparator;
import com.liferay.portal.kernel.util.OrderByComparatorFactoryUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

public class MailEntryLocalServiceTest extends BaseLocalServiceTestCase {

	@Test
	public void testAddMailEntry() throws Exception {
		MailEntry mailEntry = _addMailEntry(true, System.currentTimeMillis());

		Assertions.assertEquals(
			"ana1@example.com",
			MailEntryLocalServiceUtil.getMailEntry(
				mailEntry.getMailEntryId()
			).getEmail());
		Assertions.assertEquals(
			mailEntry,
			MailEntryLocalServiceUtil.getByAddresseIdAndMailingId(
				mailEntry.getAddresseId(), _mailing.getMailingId()));
		Assertions.assertEquals(
			Arrays.asList(mailEntry),
			MailEntryLocalServiceUtil.getByMailingId(
				_mailing.getMailingId(), 0, 5, null));
		Assertions.assertEquals(
			1,
			MailEntryLocalServiceUtil.countByMailingId(
				_mailing.getMailingId()));

		// Removing by mailing id is expected to delete the entry too, so fetching it afterwards
		// gives null.
		MailEntryLocalServiceUtil.removeByMailingId(_mailing.getMailingId());

		Assertions.assertNull(
			MailEntryLocalServiceUtil.fetchMailEntry(
				mailEntry.getMailEntryId()));
	}

	@Test
	public void testNextItemsToSend() throws Exception {
		// Send times are 2000 ms and 1000 ms for sending entries. A second 1000 ms entry is not
		// sending, and the last entry is due a minute from now. Sorted ascending by sendDate, only
		// the 1000 ms and 2000 ms sending entries are expected to qualify.
		MailEntry later = _addMailEntry(true, 2000);
		MailEntry first = _addMailEntry(true, 1000);

		_addMailEntry(false, 1000);
		_addMailEntry(true, System.currentTimeMillis() + 60000);

		OrderByComparator<MailEntry> orderByComparator =
			OrderByComparatorFactoryUtil.create(
				"newsletter_MailEntry", "sendDate", true);

		Assertions.assertEquals(
			first,
			MailEntryLocalServiceUtil.getNextItemToSend(orderByComparator));

		List<MailEntry> mailEntries = new ArrayList<>(
			MailEntryLocalServiceUtil.getNextItemsToSend(
				QueryUtil.ALL_POS, QueryUtil.ALL_POS, orderByComparator));

		// getNextItemsToSend is not restricted to a mailing, so entries of other mailings are
		// dropped before comparing.
		mailEntries.removeIf(
			mailEntry -> mailEntry.getMailingId() != _mailing.getMailingId());

		Assertions.assertEquals(Arrays.asList(first, later), mailEntries);
	}

	private MailEntry _addMailEntry(boolean sending, long sendTime)
		throws Exception {

		// Created lazily on the first call, so all entries of one test share one mailing in the
		// test's group.
		if (_mailing == null) {
			_mailing = MailingLocalServiceUtil.addMailing(
				MailingLocalServiceUtil.createMailing(0),
				createServiceContext());
		}

		// The pre-increment gives each addresse a distinct email: ana1, ana2 and so on.
		Addresse addresse = addAddresse(
			"Ana", "ana" + ++_count + "@example.com", true);

		return MailEntryLocalServiceUtil.addMailEntry(
			_mailing, addresse, "uuid", sending, new Date(sendTime),
			createServiceContext());
	}

	private int _count;
	private Mailing _mailing;

}
