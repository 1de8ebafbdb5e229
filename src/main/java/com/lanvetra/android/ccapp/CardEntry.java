package com.lanvetra.android.ccapp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable card record. writeToParcel and the Parcel constructor must handle the same fields in
 * the same order and with the same types.
 */
public class CardEntry implements Parcelable {

	private long id;

	private String name;

	private String number;

	private String pin;

	private String description;

	private String divertCode;

	private String label;

	private boolean active;

	private int type;

	private int status;

	private int count;

	private int minutes;

	private int limit;

	private long startTime;

	private long endTime;

	/**
	 * Not written to the parcel, so it is false after a round trip.
	 */
	private boolean selected;

	public CardEntry() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; any change must be made in both
	 * places.
	 */
	CardEntry(final Parcel src) {
		id = src.readLong();
		name = src.readString();
		number = src.readString();
		pin = src.readString();
		description = src.readString();
		divertCode = src.readString();
		label = src.readString();
		// active travels as an int and is restored by isNonZero, mirroring booleanToInt on write.
		active = CardUtils.isNonZero(src.readInt());
		type = src.readInt();
		status = src.readInt();
		count = src.readInt();
		minutes = src.readInt();
		limit = src.readInt();
		startTime = src.readLong();
		endTime = src.readLong();
	}

	/**
	 * Must be a public static field named CREATOR for the platform to rebuild this class from a
	 * Parcel.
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDivertCode() {
		return divertCode;
	}

	public void setDivertCode(String divertCode) {
		this.divertCode = divertCode;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	@Override
	public int describeContents() {
		// Contains no file descriptors, so no special content flags apply.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(name);
		dest.writeString(number);
		dest.writeString(pin);
		dest.writeString(description);
		dest.writeString(divertCode);
		dest.writeString(label);
		dest.writeInt(CardUtils.booleanToInt(active));
		dest.writeInt(type);
		dest.writeInt(status);
		dest.writeInt(count);
		dest.writeInt(minutes);
		dest.writeInt(limit);
		dest.writeLong(startTime);
		dest.writeLong(endTime);
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getCount() {
		return count;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}

	public int getMinutes() {
		return minutes;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getLimit() {
		return limit;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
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

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}

}
