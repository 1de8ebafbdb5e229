/*
 * A Parcelable value object for one calling card: number, pin, prefix rules, dial delays, usage
 * counts and dates. writeToParcel and the Parcel constructor must handle the fields in the same
 * order, since a parcel carries no field names. The pinless flag travels as an int, and
 * defaultCard is never parcelled. Everything else is a plain getter and setter with no checks, so
 * nulls and any int values pass through unchanged.
 */
package com.lanvetra.android.ccapp;

import android.os.Parcel;
import android.os.Parcelable;

public class CardEntry implements Parcelable {

	private long id;

	private String name;

	private String number;

	private String pin;

	private String defaultPrefix;

	private String prefixReplacement;

	private String endChar;

	private boolean pinless;

	private int phoneNumberDelay;

	private int pinNumberDelay;

	private int usageCounter;

	private int usageMinutes;

	private int talkTime;

	private long creationDate;

	private long modificationDate;

	/**
	 * Not written to or read from the parcel, so an instance rebuilt from a parcel always has
	 * false here.
	 */
	private boolean defaultCard;

	public CardEntry() {
	}

	/**
	 * Reads the values in exactly the order writeToParcel writes them. Adding a field means adding
	 * it to both methods at the same position, or every later value is read into the wrong field.
	 */
	CardEntry(final Parcel src) {
		id = src.readLong();
		name = src.readString();
		number = src.readString();
		pin = src.readString();
		defaultPrefix = src.readString();
		prefixReplacement = src.readString();
		endChar = src.readString();
		// pinless travels as an int and is restored by isNonZero, mirroring booleanToInt on write.
		pinless = CardUtils.isNonZero(src.readInt());
		phoneNumberDelay = src.readInt();
		pinNumberDelay = src.readInt();
		usageCounter = src.readInt();
		usageMinutes = src.readInt();
		talkTime = src.readInt();
		creationDate = src.readLong();
		modificationDate = src.readLong();
	}

	/**
	 * CREATOR is the static field name that Parcelable unmarshalling looks up, so it must keep
	 * this name. It is declared with the raw Creator type.
	 */
	public static final Parcelable.Creator CREATOR = new CardEntryCreator();

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDefaultPrefix() {
		return defaultPrefix;
	}

	public void setDefaultPrefix(String defaultPrefix) {
		this.defaultPrefix = defaultPrefix;
	}

	public String getPrefixReplacement() {
		return prefixReplacement;
	}

	public void setPrefixReplacement(String prefixReplacement) {
		this.prefixReplacement = prefixReplacement;
	}

	public String getEndChar() {
		return endChar;
	}

	public void setEndChar(String endChar) {
		this.endChar = endChar;
	}

	public boolean isPinless() {
		return pinless;
	}

	public void setPinless(boolean pinless) {
		this.pinless = pinless;
	}

	@Override
	public int describeContents() {
		// Returning 0 declares that the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the contract the Parcel constructor depends on: id, the six strings,
		// pinless, the five ints, then the two dates.
		dest.writeLong(id);
		dest.writeString(name);
		dest.writeString(number);
		dest.writeString(pin);
		dest.writeString(defaultPrefix);
		dest.writeString(prefixReplacement);
		dest.writeString(endChar);
		// booleanToInt here is paired with isNonZero on read, so true survives the round trip.
		dest.writeInt(CardUtils.booleanToInt(pinless));
		dest.writeInt(phoneNumberDelay);
		dest.writeInt(pinNumberDelay);
		dest.writeInt(usageCounter);
		dest.writeInt(usageMinutes);
		dest.writeInt(talkTime);
		dest.writeLong(creationDate);
		dest.writeLong(modificationDate);
	}

	public void setUsageCounter(int usageCounter) {
		this.usageCounter = usageCounter;
	}

	public int getUsageCounter() {
		return usageCounter;
	}

	public void setPinNumberDelay(int pinNumberDelay) {
		this.pinNumberDelay = pinNumberDelay;
	}

	public int getPinNumberDelay() {
		return pinNumberDelay;
	}

	public void setUsageMinutes(int usageMinutes) {
		this.usageMinutes = usageMinutes;
	}

	public int getUsageMinutes() {
		return usageMinutes;
	}

	public void setTalkTime(int talkTime) {
		this.talkTime = talkTime;
	}

	public int getTalkTime() {
		return talkTime;
	}

	public void setCreationDate(long creationDate) {
		this.creationDate = creationDate;
	}

	public long getCreationDate() {
		return creationDate;
	}

	public void setModificationDate(long modificationDate) {
		this.modificationDate = modificationDate;
	}

	public void setPhoneNumberDelay(int phoneNumberDelay) {
		this.phoneNumberDelay = phoneNumberDelay;
	}

	public int getPhoneNumberDelay() {
		return phoneNumberDelay;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getNumber() {
		return number;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public String getPin() {
		return pin;
	}

	public void setDefaultCard(boolean defaultCard) {
		this.defaultCard = defaultCard;
	}

	public boolean isDefaultCard() {
		return defaultCard;
	}

}
