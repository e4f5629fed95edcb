package as.asac.newsletter.model.impl;

import as.asac.newsletter.model.MailingLog;

import com.liferay.petra.lang.HashUtil;
import com.liferay.petra.string.StringBundler;
import com.liferay.portal.kernel.model.CacheModel;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Date;

/**
 * The cache model class for representing MailingLog in entity cache.
 *
 * @see MailingLog
 * @generated
 */
public class MailingLogCacheModel
	implements CacheModel<MailingLog>, Externalizable {

	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}

		if (!(object instanceof MailingLogCacheModel)) {
			return false;
		}

		MailingLogCacheModel mailingLogCacheModel =
			(MailingLogCacheModel)object;

		if (mailingLogId == mailingLogCacheModel.mailingLogId) {
			return true;
		}

		return false;
	}

	@Override
	public int hashCode() {
		return HashUtil.hash(0, mailingLogId);
	}

	@Override
	public String toString() {
		StringBundler sb = new StringBundler(33);

		sb.append("{uuid=");
		sb.append(uuid);
		sb.append(", mailingLogId=");
		sb.append(mailingLogId);
		sb.append(", companyId=");
		sb.append(companyId);
		sb.append(", groupId=");
		sb.append(groupId);
		sb.append(", userId=");
		sb.append(userId);
		sb.append(", userName=");
		sb.append(userName);
		sb.append(", createDate=");
		sb.append(createDate);
		sb.append(", modifiedDate=");
		sb.append(modifiedDate);
		sb.append(", mailingId=");
		sb.append(mailingId);
		sb.append(", mailingName=");
		sb.append(mailingName);
		sb.append(", bulletinId=");
		sb.append(bulletinId);
		sb.append(", bulletinName=");
		sb.append(bulletinName);
		sb.append(", emailFrom=");
		sb.append(emailFrom);
		sb.append(", addresseId=");
		sb.append(addresseId);
		sb.append(", addresseEmail=");
		sb.append(addresseEmail);
		sb.append(", dispatched=");
		sb.append(dispatched);
		sb.append("}");

		return sb.toString();
	}

	@Override
	public MailingLog toEntityModel() {
		MailingLogImpl mailingLogImpl = new MailingLogImpl();

		if (uuid == null) {
			mailingLogImpl.setUuid("");
		}
		else {
			mailingLogImpl.setUuid(uuid);
		}

		mailingLogImpl.setMailingLogId(mailingLogId);
		mailingLogImpl.setCompanyId(companyId);
		mailingLogImpl.setGroupId(groupId);
		mailingLogImpl.setUserId(userId);

		if (userName == null) {
			mailingLogImpl.setUserName("");
		}
		else {
			mailingLogImpl.setUserName(userName);
		}

		if (createDate == Long.MIN_VALUE) {
			mailingLogImpl.setCreateDate(null);
		}
		else {
			mailingLogImpl.setCreateDate(new Date(createDate));
		}

		if (modifiedDate == Long.MIN_VALUE) {
			mailingLogImpl.setModifiedDate(null);
		}
		else {
			mailingLogImpl.setModifiedDate(new Date(modifiedDate));
		}

		mailingLogImpl.setMailingId(mailingId);

		if (mailingName == null) {
			mailingLogImpl.setMailingName("");
		}
		else {
			mailingLogImpl.setMailingName(mailingName);
		}

		mailingLogImpl.setBulletinId(bulletinId);

		if (bulletinName == null) {
			mailingLogImpl.setBulletinName("");
		}
		else {
			mailingLogImpl.setBulletinName(bulletinName);
		}

		if (emailFrom == null) {
			mailingLogImpl.setEmailFrom("");
		}
		else {
			mailingLogImpl.setEmailFrom(emailFrom);
		}

		mailingLogImpl.setAddresseId(addresseId);

		if (addresseEmail == null) {
			mailingLogImpl.setAddresseEmail("");
		}
		else {
			mailingLogImpl.setAddresseEmail(addresseEmail);
		}

		mailingLogImpl.setDispatched(dispatched);

		mailingLogImpl.resetOriginalValues();

		return mailingLogImpl;
	}

	@Override
	public void readExternal(ObjectInput objectInput) throws IOException {
		uuid = objectInput.readUTF();

		mailingLogId = objectInput.readLong();

		companyId = objectInput.readLong();

		groupId = objectInput.readLong();

		userId = objectInput.readLong();
		userName = objectInput.readUTF();
		createDate = objectInput.readLong();
		modifiedDate = objectInput.readLong();

		mailingId = objectInput.readLong();
		mailingName = objectInput.readUTF();

		bulletinId = objectInput.readLong();
		bulletinName = objectInput.readUTF();
		emailFrom = objectInput.readUTF();

		addresseId = objectInput.readLong();
		addresseEmail = objectInput.readUTF();

		dispatched = objectInput.readBoolean();
	}

	@Override
	public void writeExternal(ObjectOutput objectOutput) throws IOException {
		if (uuid == null) {
			objectOutput.writeUTF("");
		}
		else {
			objectOutput.writeUTF(uuid);
		}

		objectOutput.writeLong(mailingLogId);

		objectOutput.writeLong(companyId);

		objectOutput.writeLong(groupId);

		objectOutput.writeLong(userId);

		if (userName == null) {
			objectOutput.writeUTF("");
		}
		else {
			objectOutput.writeUTF(userName);
		}

		objectOutput.writeLong(createDate);
		objectOutput.writeLong(modifiedDate);

		objectOutput.writeLong(mailingId);

		if (mailingName == null) {
			objectOutput.writeUTF("");
		}
		else {
			objectOutput.writeUTF(mailingName);
		}

		objectOutput.writeLong(bulletinId);

		if (bulletinName == null) {
			objectOutput.writeUTF("");
		}
		else {
			objectOutput.writeUTF(bulletinName);
		}

		if (emailFrom == null) {
			objectOutput.writeUTF("");
		}
		else {
			objectOutput.writeUTF(emailFrom);
		}

		objectOutput.writeLong(addresseId);

		if (addresseEmail == null) {
			objectOutput.writeUTF("");
		}
		else {
			objectOutput.writeUTF(addresseEmail);
		}

		objectOutput.writeBoolean(dispatched);
	}

	public String uuid;
	public long mailingLogId;
	public long companyId;
	public long groupId;
	public long userId;
	public String userName;
	public long createDate;
	public long modifiedDate;
	public long mailingId;
	public String mailingName;
	public long bulletinId;
	public String bulletinName;
	public String emailFrom;
	public long addresseId;
	public String addresseEmail;
	public boolean dispatched;

}
