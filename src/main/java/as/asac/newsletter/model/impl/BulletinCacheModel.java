package as.asac.newsletter.model.impl;

import as.asac.newsletter.model.Bulletin;

import com.liferay.petra.lang.HashUtil;
import com.liferay.petra.string.StringBundler;
import com.liferay.portal.kernel.model.CacheModel;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Date;

/**
 * The cache model class for representing Bulletin in entity cache.
 *
 * @see Bulletin
 * @generated
 */
public class BulletinCacheModel
	implements CacheModel<Bulletin>, Externalizable {

	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}

		if (!(object instanceof BulletinCacheModel)) {
			return false;
		}

		BulletinCacheModel bulletinCacheModel = (BulletinCacheModel)object;

		if (bulletinId == bulletinCacheModel.bulletinId) {
			return true;
		}

		return false;
	}

	@Override
	public int hashCode() {
		return HashUtil.hash(0, bulletinId);
	}

	@Override
	public String toString() {
		StringBundler sb = new StringBundler(43);

		sb.append("{uuid=");
		sb.append(uuid);
		sb.append(", bulletinId=");
		sb.append(bulletinId);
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
		sb.append(", name=");
		sb.append(name);
		sb.append(", subject=");
		sb.append(subject);
		sb.append(", body=");
		sb.append(body);
		sb.append(", typeSettings=");
		sb.append(typeSettings);
		sb.append(", assetVisible=");
		sb.append(assetVisible);
		sb.append(", assetImage=");
		sb.append(assetImage);
		sb.append(", assetTitle=");
		sb.append(assetTitle);
		sb.append(", assetDescription=");
		sb.append(assetDescription);
		sb.append(", assetPublishDate=");
		sb.append(assetPublishDate);
		sb.append(", assetStatus=");
		sb.append(assetStatus);
		sb.append(", assetStatusByUserId=");
		sb.append(assetStatusByUserId);
		sb.append(", assetStatusByUserName=");
		sb.append(assetStatusByUserName);
		sb.append(", assetStatusDate=");
		sb.append(assetStatusDate);
		sb.append("}");

		return sb.toString();
	}

	@Override
	public Bulletin toEntityModel() {
		BulletinImpl bulletinImpl = new BulletinImpl();

		if (uuid == null) {
			bulletinImpl.setUuid("");
		}
		else {
			bulletinImpl.setUuid(uuid);
		}

		bulletinImpl.setBulletinId(bulletinId);
		bulletinImpl.setCompanyId(companyId);
		bulletinImpl.setGroupId(groupId);
		bulletinImpl.setUserId(userId);

		if (userName == null) {
			bulletinImpl.setUserName("");
		}
		else {
			bulletinImpl.setUserName(userName);
		}

		if (createDate == Long.MIN_VALUE) {
			bulletinImpl.setCreateDate(null);
		}
		else {
			bulletinImpl.setCreateDate(new Date(createDate));
		}

		if (modifiedDate == Long.MIN_VALUE) {
			bulletinImpl.setModifiedDate(null);
		}
		else {
			bulletinImpl.setModifiedDate(new Date(modifiedDate));
		}

		if (name == null) {
			bulletinImpl.setName("");
		}
		else {
			bulletinImpl.setName(name);
		}

		if (subject == null) {
			bulletinImpl.setSubject("");
		}
		else {
			bulletinImpl.setSubject(subject);
		}

		if (body == null) {
			bulletinImpl.setBody("");
		}
		else {
			bulletinImpl.setBody(body);
		}

		if (typeSettings == null) {
			bulletinImpl.setTypeSettings("");
		}
		else {
			bulletinImpl.setTypeSettings(typeSettings);
		}

		bulletinImpl.setAssetVisible(assetVisible);

		if (assetImage == null) {
			bulletinImpl.setAssetImage("");
		}
		else {
			bulletinImpl.setAssetImage(assetImage);
		}

		if (assetTitle == null) {
			bulletinImpl.setAssetTitle("");
		}
		else {
			bulletinImpl.setAssetTitle(assetTitle);
		}

		if (assetDescription == null) {
			bulletinImpl.setAssetDescription("");
		}
		else {
			bulletinImpl.setAssetDescription(assetDescription);
		}

		if (assetPublishDate == Long.MIN_VALUE) {
			bulletinImpl.setAssetPublishDate(null);
		}
		else {
			bulletinImpl.setAssetPublishDate(new Date(assetPublishDate));
		}

		bulletinImpl.setAssetStatus(assetStatus);
		bulletinImpl.setAssetStatusByUserId(assetStatusByUserId);

		if (assetStatusByUserName == null) {
			bulletinImpl.setAssetStatusByUserName("");
		}
		else {
			bulletinImpl.setAssetStatusByUserName(assetStatusByUserName);
		}

		if (assetStatusDate == Long.MIN_VALUE) {
			bulletinImpl.setAssetStatusDate(null);
		}
		else {
			bulletinImpl.setAssetStatusDate(new Date(assetStatusDate));
		}

		bulletinImpl.resetOriginalValues();

		return bulletinImpl;
	}

	@Override
	public void readExternal(ObjectInput objectInput)
		throws ClassNotFoundException, IOException {

		uuid = objectInput.readUTF();

		bulletinId = objectInput.readLong();

		companyId = objectInput.readLong();

		groupId = objectInput.readLong();

		userId = objectInput.readLong();
		userName = objectInput.readUTF();
		createDate = objectInput.readLong();
		modifiedDate = objectInput.readLong();
		name = objectInput.readUTF();
		subject = (String)objectInput.readObject();
		body = (String)objectInput.readObject();
		typeSettings = (String)objectInput.readObject();

		assetVisible = objectInput.readBoolean();
		assetImage = objectInput.readUTF();
		assetTitle = (String)objectInput.readObject();
		assetDescription = (String)objectInput.readObject();
		assetPublishDate = objectInput.readLong();

		assetStatus = objectInput.readInt();

		assetStatusByUserId = objectInput.readLong();
		assetStatusByUserName = objectInput.readUTF();
		assetStatusDate = objectInput.readLong();
	}

	@Override
	public void writeExternal(ObjectOutput objectOutput) throws IOException {
		if (uuid == null) {
			objectOutput.writeUTF("");
		}
		else {
			objectOutput.writeUTF(uuid);
		}

		objectOutput.writeLong(bulletinId);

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

		if (name == null) {
			objectOutput.writeUTF("");
		}
		else {
			objectOutput.writeUTF(name);
		}

		if (subject == null) {
			objectOutput.writeObject("");
		}
		else {
			objectOutput.writeObject(subject);
		}

		if (body == null) {
			objectOutput.writeObject("");
		}
		else {
			objectOutput.writeObject(body);
		}

		if (typeSettings == null) {
			objectOutput.writeObject("");
		}
		else {
			objectOutput.writeObject(typeSettings);
		}

		objectOutput.writeBoolean(assetVisible);

		if (assetImage == null) {
			objectOutput.writeUTF("");
		}
		else {
			objectOutput.writeUTF(assetImage);
		}

		if (assetTitle == null) {
			objectOutput.writeObject("");
		}
		else {
			objectOutput.writeObject(assetTitle);
		}

		if (assetDescription == null) {
			objectOutput.writeObject("");
		}
		else {
			objectOutput.writeObject(assetDescription);
		}

		objectOutput.writeLong(assetPublishDate);

		objectOutput.writeInt(assetStatus);

		objectOutput.writeLong(assetStatusByUserId);

		if (assetStatusByUserName == null) {
			objectOutput.writeUTF("");
		}
		else {
			objectOutput.writeUTF(assetStatusByUserName);
		}

		objectOutput.writeLong(assetStatusDate);
	}

	public String uuid;
	public long bulletinId;
	public long companyId;
	public long groupId;
	public long userId;
	public String userName;
	public long createDate;
	public long modifiedDate;
	public String name;
	public String subject;
	public String body;
	public String typeSettings;
	public boolean assetVisible;
	public String assetImage;
	public String assetTitle;
	public String assetDescription;
	public long assetPublishDate;
	public int assetStatus;
	public long assetStatusByUserId;
	public String assetStatusByUserName;
	public long assetStatusDate;

}
