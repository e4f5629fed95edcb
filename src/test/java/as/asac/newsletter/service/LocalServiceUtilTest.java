/*
 * Exercises the generic create, read, update, delete and query operations of the Mailing, Bulletin
 * and MailingLog services. It uses fixed primary keys 9001 to 9003 instead of counter ids. Queries
 * restricted to the test's group see only the one mailing created here.
 */
package as.asac.newsletter.service;

import as.asac.newsletter.model.Bulletin;
import as.asac.newsletter.model.Mailing;
import as.asac.newsletter.model.MailingLog;
import as.asac.newsletter.model.MailingTable;

import com.liferay.petra.sql.dsl.DSLQueryFactoryUtil;
import com.liferay.portal.kernel.dao.orm.ActionableDynamicQuery;

import com.liferay.portal.kernel.dao.orm.DynamicQuery;
import com.liferay.portal.kernel.dao.orm.RestrictionsFactoryUtil;
import com.liferay.portal.kernel.util.LocaleUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

public class LocalServiceUtilTest extends BaseLocalServiceTestCase {

	@Test
	public void testGeneratedCrudAndCacheModels() throws Exception {
		Mailing mailing = MailingLocalServiceUtil.createMailing(9001);

		mailing.setGroupId(groupId);
		mailing.setName("Weekly");
		// The first persist inserts the row and the second updates it, so the read expects the
		// later name "Monthly".
		mailing.persist();

		mailing.setName("Monthly");
		mailing.persist();

		Assertions.assertEquals(
			"Monthly", MailingLocalServiceUtil.getMailing(9001).getName());

		DynamicQuery dynamicQuery = MailingLocalServiceUtil.dynamicQuery();

		dynamicQuery.add(RestrictionsFactoryUtil.eq("groupId", groupId));

		Assertions.assertEquals(
			1, MailingLocalServiceUtil.dynamicQueryCount(dynamicQuery));

		// The DSL select and count both filter on the test's group, giving exactly this mailing
		// and a count of 1.
		Assertions.assertEquals(
			Arrays.asList(mailing),
			MailingLocalServiceUtil.dslQuery(
				DSLQueryFactoryUtil.select(
					MailingTable.INSTANCE
				).from(
					MailingTable.INSTANCE
				).where(
					MailingTable.INSTANCE.groupId.eq(groupId)
				)));
		Assertions.assertEquals(
			1,
			MailingLocalServiceUtil.dslQueryCount(
				DSLQueryFactoryUtil.count(
				).from(
					MailingTable.INSTANCE
				).where(
					MailingTable.INSTANCE.groupId.eq(groupId)
				)));

		List<String> names = new ArrayList<>();

		// This query is not restricted by group, so it may visit mailings of other tests. The
		// check uses contains rather than equality.
		ActionableDynamicQuery actionableDynamicQuery =
			MailingLocalServiceUtil.getActionableDynamicQuery();

		actionableDynamicQuery.setPerformActionMethod(
			(Mailing storedMailing) -> names.add(storedMailing.getName()));

		actionableDynamicQuery.performActions();

		Assertions.assertTrue(names.contains("Monthly"));

		MailingLocalServiceUtil.deleteMailing(
			MailingLocalServiceUtil.getMailing(9001));

		Assertions.assertNull(MailingLocalServiceUtil.fetchMailing(9001));

		// Added through the one-argument addBulletin with no service context. The read-back checks
		// that the localized name, the HTML body and the publish date survive the round trip.
		Bulletin bulletin = BulletinLocalServiceUtil.createBulletin(9002);

		bulletin.setName("Weekly", LocaleUtil.US);
		bulletin.setSubject("News");
		bulletin.setBody("<p>Body</p>");
		bulletin.setAssetPublishDate(new Date(1000));

		BulletinLocalServiceUtil.addBulletin(bulletin);

		bulletin = BulletinLocalServiceUtil.getBulletin(9002);

		Assertions.assertEquals("Weekly", bulletin.getName(LocaleUtil.US));
		Assertions.assertEquals("<p>Body</p>", bulletin.getBody());
		Assertions.assertEquals(new Date(1000), bulletin.getAssetPublishDate());

		// Also added without a service context. The check covers the email and dispatched fields
		// only.
		MailingLog mailingLog = MailingLogLocalServiceUtil.createMailingLog(
			9003);

		mailingLog.setAddresseEmail("ana@example.com");
		mailingLog.setDispatched(true);

		MailingLogLocalServiceUtil.addMailingLog(mailingLog);

		mailingLog = MailingLogLocalServiceUtil.getMailingLog(9003);

		Assertions.assertEquals(
			"ana@example.com", mailingLog.getAddresseEmail());
		Assertions.assertTrue(mailingLog.getDispatched());
	}

}
