package tacz.aos.humidity;

/** Accessor mixed into TACZ bullets. */
public interface HumidityBulletAccess {
    /**
     * The tacz_aos$ prefix keeps this mixed-in method from colliding with bullet methods.
     */
    float tacz_aos$humidFriction(float base, double densityRatio);
}
