package cn.com.torlario.yuoa.punch.bean;

/**
 * One choice of the punch-point sheet: its title, its address line, its working hours and
 * whether it is the selected one.
 */
public class PunchAddress {
    private final String tittle;
    private final String address;
    private final String timeRange;
    private boolean checked;

    public PunchAddress(String tittle, String address, String timeRange) {
        this.tittle = tittle;
        this.address = address;
        this.timeRange = timeRange;
    }

    public String getTittle() {
        return tittle;
    }

    public String getAddress() {
        return address;
    }

    public String getTimeRange() {
        return timeRange;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
