/*
 * Holds one entry of a task listing as plain fields with getters and setters, and lets Android
 * pass it between components as a Parcelable. writeToParcel flattens the fields in a fixed
 * sequence, and CREATOR.createFromParcel reads them back in that same sequence into a fresh
 * instance, so the two methods together define one format. The Long fields go through
 * writeValue/readValue, the ImgUrl through Java serialization, and every other field through the
 * typed Parcel calls. PlayVoiceVo carries a list of these objects.
 */
package ren.ebang.model.task;

import android.os.Parcel;
import android.os.Parcelable;

import ren.ebang.model.user.ImgUrl;

public class PlayVoiceData implements Parcelable {
	/**
	 * Boxed Long, so it may be null; that is why the parcel code uses writeValue/readValue for it
	 * rather than writeLong.
	 */
	private Long taskId;
	private Long userId;
	/**
	 * A String here, whereas LandVo holds authStatus as an int; values are not converted between
	 * the two.
	 */
	private String authStatus;
	private int kindId;
	private String nickname;
	/**
	 * Written with writeSerializable and read back with readSerializable plus a cast, so it
	 * travels as a Java-serialized copy and may be null.
	 */
	private ImgUrl headImgUrl;
	private int area;
	private int age;
	private String sex;
	private String descText;
	private String descVoiceUrl;
	private String buildingName;
	private String streetAddress;
	private int fee;
	private int needMembers;
	private int memberCount;
	private int star;
	private int endTaskCount;
	/**
	 * Nullable like taskId and userId and parcelled the same way; it is written after endTaskCount
	 * and before x and y.
	 */
	private Long remainingTime;

	/**
	 * x and y are written last, as raw doubles, x before y.
	 */
	private double x;
	private double y;

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public Long getRemainingTime() {
		return remainingTime;
	}

	public void setRemainingTime(Long remainingTime) {
		this.remainingTime = remainingTime;
	}

	public Long getTaskId() {
		return taskId;
	}

	public void setTaskId(Long taskId) {
		this.taskId = taskId;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getAuthStatus() {
		return authStatus;
	}

	public void setAuthStatus(String authStatus) {
		this.authStatus = authStatus;
	}

	public int getKindId() {
		return kindId;
	}

	public void setKindId(int kindId) {
		this.kindId = kindId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public ImgUrl getHeadImgUrl() {
		return headImgUrl;
	}

	public void setHeadImgUrl(ImgUrl headImgUrl) {
		this.headImgUrl = headImgUrl;
	}

	public int getArea() {
		return area;
	}

	public void setArea(int area) {
		this.area = area;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getDescText() {
		return descText;
	}

	public void setDescText(String descText) {
		this.descText = descText;
	}

	public String getDescVoiceUrl() {
		return descVoiceUrl;
	}

	public void setDescVoiceUrl(String descVoiceUrl) {
		this.descVoiceUrl = descVoiceUrl;
	}

	public String getBuildingName() {
		return buildingName;
	}

	public void setBuildingName(String buildingName) {
		this.buildingName = buildingName;
	}

	public String getStreetAddress() {
		return streetAddress;
	}

	public void setStreetAddress(String streetAddress) {
		this.streetAddress = streetAddress;
	}

	public int getFee() {
		return fee;
	}

	public void setFee(int fee) {
		this.fee = fee;
	}

	public int getNeedMembers() {
		return needMembers;
	}

	public void setNeedMembers(int needMembers) {
		this.needMembers = needMembers;
	}

	public int getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public int getEndTaskCount() {
		return endTaskCount;
	}

	public void setEndTaskCount(int endTaskCount) {
		this.endTaskCount = endTaskCount;
	}

	@Override
	public String toString() {
		// Lists every field, with headImgUrl rendered through ImgUrl's own toString; it plays no
		// part in the parcel format.
		return "PlayVoiceData [taskId=" + taskId + ", userId=" + userId + ", authStatus=" + authStatus + ", kindId="
				+ kindId + ", nickname=" + nickname + ", headImgUrl=" + headImgUrl + ", area=" + area + ", age=" + age
				+ ", sex=" + sex + ", descText=" + descText + ", descVoiceUrl=" + descVoiceUrl + ", buildingName="
				+ buildingName + ", streetAddress=" + streetAddress + ", fee=" + fee + ", needMembers=" + needMembers
				+ ", memberCount=" + memberCount + ", star=" + star + ", endTaskCount=" + endTaskCount
				+ ", remainingTime=" + remainingTime + ", x=" + x + ", y=" + y + "]";
	}

	@Override
	public int describeContents() {
		// Zero means the parcel holds no file descriptors; none of the fields is one.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here is the wire format: createFromParcel reads fields in exactly this
		// sequence, so adding, removing or reordering a field must be done in both places or every
		// later field is read from the wrong bytes. writeValue tags the Long with its type, so a
		// null taskId survives the round trip.
		dest.writeValue(this.taskId);
		dest.writeValue(this.userId);
		dest.writeString(this.authStatus);
		dest.writeInt(this.kindId);
		dest.writeString(this.nickname);
		dest.writeSerializable(this.headImgUrl);
		dest.writeInt(this.area);
		dest.writeInt(this.age);
		dest.writeString(this.sex);
		dest.writeString(this.descText);
		dest.writeString(this.descVoiceUrl);
		dest.writeString(this.buildingName);
		dest.writeString(this.streetAddress);
		dest.writeInt(this.fee);
		dest.writeInt(this.needMembers);
		dest.writeInt(this.memberCount);
		dest.writeInt(this.star);
		dest.writeInt(this.endTaskCount);
		dest.writeValue(this.remainingTime);
		dest.writeDouble(this.x);
		dest.writeDouble(this.y);
	}

	/**
	 * Android uses this static creator to rebuild instances from a Parcel; it has to be public,
	 * static and named CREATOR to be found.
	 */
	public static final Parcelable.Creator<PlayVoiceData> CREATOR = new Parcelable.Creator<PlayVoiceData>() {

		@Override
		public PlayVoiceData createFromParcel(Parcel source) {
			PlayVoiceData voice = new PlayVoiceData();
			// readValue returns Object, hence the cast; the class loader lets Parcel resolve the
			// tagged type, and a null written by writeValue comes back as null.
			voice.taskId = (Long) source.readValue(Long.class.getClassLoader());
			voice.userId = (Long) source.readValue(Long.class.getClassLoader());
			voice.authStatus = source.readString();
			voice.kindId = source.readInt();
			voice.nickname = source.readString();
			voice.headImgUrl = (ImgUrl) source.readSerializable();
			voice.area = source.readInt();
			voice.age = source.readInt();
			voice.sex = source.readString();
			voice.descText = source.readString();
			voice.descVoiceUrl = source.readString();
			voice.buildingName = source.readString();
			voice.streetAddress = source.readString();
			voice.fee = source.readInt();
			voice.needMembers = source.readInt();
			voice.memberCount = source.readInt();
			voice.star = source.readInt();
			voice.endTaskCount = source.readInt();
			voice.remainingTime = (Long) source.readValue(Long.class.getClassLoader());
			voice.x = source.readDouble();
			voice.y = source.readDouble();
			return voice;
		}

		@Override
		public PlayVoiceData[] newArray(int size) {
			// Only allocates the array; every slot starts as null.
			return new PlayVoiceData[size];
		}

	};

}
