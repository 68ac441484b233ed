package cn.com.torlario.yuoa.punch.models;

/**
 * A punch point from the office server: where it is, how far from it a punch counts (radius in
 * metres, 0 meaning 200), its working hours and whether it is the preferred one (beforClock 1).
 */
public class ClockAddress {
    private String id;
    private String latitude;
    private String longitude;
    private int radius;
    private String addressRemark;
    private String goToWorkTime;
    private String goOffWorkTime;
    private String customerName;
    private int beforClock;

    public String getId() {
        return id;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public int getRadius() {
        return radius;
    }

    public String getAddressRemark() {
        return addressRemark;
    }

    public void setAddressRemark(String addressRemark) {
        this.addressRemark = addressRemark;
    }

    public String getGoToWorkTime() {
        return goToWorkTime;
    }

    public String getGoOffWorkTime() {
        return goOffWorkTime;
    }

    public String getCustomerName() {
        return customerName;
    }

    public int getBeforClock() {
        return beforClock;
    }
}
