package fox.core.finger.bean;

/**
 * Which biometrics the device has: 0 none, 1 fingerprint, 2 face, 3 both.
 */
public class BiometricsBean {
    public int biometricsType;
    public String biometricsText;
}
