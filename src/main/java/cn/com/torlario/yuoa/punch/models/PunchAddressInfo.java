package cn.com.torlario.yuoa.punch.models;

import java.util.List;

/**
 * The punch points in view, the server's time and whether the user already punched in or out
 * today (1).
 */
public class PunchAddressInfo {
    private int isGoToWorkClock;
    private int isGoOffWorkClock;
    private String systemTime;
    private List<ClockAddress> clockAddressList;

    public int getIsGoToWorkClock() {
        return isGoToWorkClock;
    }

    public int getIsGoOffWorkClock() {
        return isGoOffWorkClock;
    }

    public String getSystemTime() {
        return systemTime;
    }

    public List<ClockAddress> getClockAddressList() {
        return clockAddressList;
    }
}
