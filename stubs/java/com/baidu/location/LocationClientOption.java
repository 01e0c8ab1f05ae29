package com.baidu.location;

/** Stand-in for the Baidu location SDK's options; only whether the address is wanted changes the fix. */
public class LocationClientOption {
    boolean needAddress;
    private String coorType;
    private boolean openGps;

    public enum LocationMode {
        Hight_Accuracy
    }

    /**
     * The mode is ignored in this stub, unlike the Baidu SDK, where it decides which positioning
     * sources the client uses.
     */
    public void setLocationMode(LocationMode mode) {
    }

    public String getCoorType() {
        return coorType;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public boolean isOpenGps() {
        return openGps;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setIsNeedLocationDescribe(boolean need) {
    }

    public void setIsNeedLocationPoiList(boolean need) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }
}
