/*
 * Carries a device status snapshot as twenty-two string fields, each with a plain getter and
 * setter and no validation, conversion or other logic. Every value is kept as a String exactly as
 * passed to its setter, including flags such as isCharging and isUsbConnected and the
 * numeric-looking batteryLevel and batteryPercentage. Callers must therefore parse or compare the
 * text themselves. The class is not Parcelable, so unlike CardInfo it cannot be put into an Intent
 * or Bundle as it stands.
 */
package com.cyvidor.hongdapay.models;

public class BBPosDeviceInfo {
    /**
     * All fields start as null and stay null until their setter runs, so any getter can return
     * null for a value that was never reported.
     */
    private String batteryLevel;
    private String batteryPercentage;
    private String bootloaderVersion;
    private String csn;
    private String deviceSettingVersion;
    private String emvKsn;
    private String firmwareVersion;
    private String formatID;
    private String hardwareVersion;
    /**
     * isCharging, isUsbConnected and the isSupported fields are strings rather than booleans.
     * Whatever text the setter receives, including null, comes back unchanged from the getter, so
     * checks must compare strings instead of testing truth.
     */
    private String isCharging;
    private String isSupportedNfc;
    private String isSupportedTrack1;
    private String isSupportedTrack2;
    private String isSupportedTrack3;
    private String isUsbConnected;
    private String pinKsn;
    /**
     * productID and productId are two independent fields with separate accessors, and setting one
     * leaves the other unchanged. Code that reads this value must use the same spelling as the
     * code that filled it.
     */
    private String productID;
    private String productId;
    private String terminalSettingVersion;
    private String trackKsn;
    private String uid;
    private String vendorID;

    public void setBatteryLevel(String batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setBatteryPercentage(String batteryPercentage) {
        this.batteryPercentage = batteryPercentage;
    }

    public void setBootloaderVersion(String bootloaderVersion) {
        this.bootloaderVersion = bootloaderVersion;
    }

    public void setCsn(String csn) {
        this.csn = csn;
    }

    public void setDeviceSettingVersion(String deviceSettingVersion) {
        this.deviceSettingVersion = deviceSettingVersion;
    }

    public void setEmvKsn(String emvKsn) {
        this.emvKsn = emvKsn;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setFormatID(String formatID) {
        this.formatID = formatID;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public void setIsCharging(String isCharging) {
        this.isCharging = isCharging;
    }

    public void setIsSupportedNfc(String isSupportedNfc) {
        this.isSupportedNfc = isSupportedNfc;
    }

    public void setIsSupportedTrack1(String isSupportedTrack1) {
        this.isSupportedTrack1 = isSupportedTrack1;
    }

    public void setIsSupportedTrack2(String isSupportedTrack2) {
        this.isSupportedTrack2 = isSupportedTrack2;
    }

    public void setIsSupportedTrack3(String isSupportedTrack3) {
        this.isSupportedTrack3 = isSupportedTrack3;
    }

    public void setIsUsbConnected(String isUsbConnected) {
        this.isUsbConnected = isUsbConnected;
    }

    public void setPinKsn(String pinKsn) {
        this.pinKsn = pinKsn;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setTerminalSettingVersion(String terminalSettingVersion) {
        this.terminalSettingVersion = terminalSettingVersion;
    }

    public void setTrackKsn(String trackKsn) {
        this.trackKsn = trackKsn;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setVendorID(String vendorID) {
        this.vendorID = vendorID;
    }

    /**
     * Returns the battery level as the raw string stored by setBatteryLevel, with no conversion to
     * a number. A caller that parses it must handle null and non-numeric text.
     */
    public String getBatteryLevel() {
        return batteryLevel;
    }

    public String getBatteryPercentage() {
        return batteryPercentage;
    }

    public String getBootloaderVersion() {
        return bootloaderVersion;
    }

    public String getCsn() {
        return csn;
    }

    public String getDeviceSettingVersion() {
        return deviceSettingVersion;
    }

    public String getEmvKsn() {
        return emvKsn;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getFormatID() {
        return formatID;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public String getIsCharging() {
        return isCharging;
    }

    public String getIsSupportedNfc() {
        return isSupportedNfc;
    }

    public String getIsSupportedTrack1() {
        return isSupportedTrack1;
    }

    public String getIsSupportedTrack2() {
        return isSupportedTrack2;
    }

    public String getIsSupportedTrack3() {
        return isSupportedTrack3;
    }

    public String getIsUsbConnected() {
        return isUsbConnected;
    }

    public String getPinKsn() {
        return pinKsn;
    }

    public String getProductID() {
        return productID;
    }

    public String getProductId() {
        return productId;
    }

    public String getTerminalSettingVersion() {
        return terminalSettingVersion;
    }

    public String getTrackKsn() {
        return trackKsn;
    }

    public String getUid() {
        return uid;
    }

    public String getVendorID() {
        return vendorID;
    }
}
