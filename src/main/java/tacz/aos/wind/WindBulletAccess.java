/*
 * Lets a bullet store and return its captured crosswind.
 */
package tacz.aos.wind;

public interface WindBulletAccess {
    WindVector tacz_aos$wind();

    void tacz_aos$wind(WindVector wind);
}
