/*
 * Holds one discovered device's IP, model, version and type, plus a selection flag, and lets it
 * cross process boundaries through Android's Parcelable mechanism. writeToParcel and
 * readFromParcel must keep the same field order, and CREATOR rebuilds instances through the
 * private Parcel constructor.
 */
package com.selnolix.multiscreen.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @Description: The class is used to store device infomation, including IP, model, version, etc.
 */
    public class DeviceInfo implements Parcelable {
        private String devIp;
        private short devVersion;
        private short devType;
        private String devModel;
        /**
         * Not written to the parcel, so an instance rebuilt through CREATOR always starts with
         * false here.
         */
        private boolean isSelect;

        public String getIp() {
            return devIp;
        }

        public void setIp(String ip) {
            this.devIp = ip;
        }

        public String getModel() {
            return devModel;
        }

        public void setModel(String model) {
            this.devModel = model;
        }

        public short getVersion() {
            return devVersion;
        }

        public void setVersion(short version) {
            this.devVersion = version;
        }

        public short getType() {
            return devType;
        }

        public void setType(short type) {
            this.devType = type;
        }

        public boolean isSelect() {
            return isSelect;
        }

        public void setSelect(boolean isSelect) {
            this.isSelect = isSelect;
        }

        /**
         * Newly built devices always start unselected.
         */
        public DeviceInfo(String ip, short version, short type, String model) {
            this.devIp = ip;
            this.devVersion = version;
            this.devType = type;
            this.devModel = model;
            setSelect(false);
        }

        private DeviceInfo(Parcel in) {
            readFromParcel(in);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(devIp);
            // The short fields are widened to int here and cast back in readFromParcel, so every
            // short value round-trips exactly.
            out.writeInt(devVersion);
            out.writeInt(devType);
            out.writeString(devModel);
        }

        /**
         * Reads in exactly the order writeToParcel wrote; reordering either side alone would shift
         * every following field.
         */
        public void readFromParcel(Parcel in) {
            devIp = in.readString();
            devVersion = (short) in.readInt();
            devType = (short) in.readInt();
            devModel = in.readString();
        }

        /**
         * Android unmarshals DeviceInfo through this field; createFromParcel delegates to the
         * private constructor, which reads via readFromParcel.
         */
        public static final Parcelable.Creator<DeviceInfo> CREATOR = new Parcelable.Creator<DeviceInfo>() {
            public DeviceInfo createFromParcel(Parcel in) {
                return new DeviceInfo(in);
            }

            public DeviceInfo[] newArray(int size) {
                return new DeviceInfo[size];
            }
        };
    }
